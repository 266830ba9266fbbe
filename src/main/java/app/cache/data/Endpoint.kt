/*
 * Declares Endpoint, a class constructed from an OkHttp client and a Gson instance.
 */
package app.cache.data

import com.google.gson.Gson
import okhttp3.OkHttpClient

class Endpoint(client: OkHttpClient, gson: Gson)
