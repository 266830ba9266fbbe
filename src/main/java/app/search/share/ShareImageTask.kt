/*
 * Runs on the card's share layout using the card's width, height and context, and ends by clearing
 * the layout's child views. When the size is zero, nothing is drawn, shareFile stays null and no
 * share intent is built. Otherwise the JPEG is written, and the chooser opens only if the file
 * exists and some activity can take ACTION_SEND.
 */
package app.search.share

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup

import androidx.core.content.FileProvider

import app.util.Utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import meteor.test.and.grade.internet.connection.speed.R as AppR

/**
 * Draws the share layout to a canvas, writes it out to a JPG file in the cache directory and
 * hands that file to the sharing interface for the user to select an action on.
 */
class ShareImageTask(val card : ShareResultCard) : Runnable
{

    override fun run()
    {
        val shareLayout = card.shareLayout
        val width = card.width
        var shareFile : File? = null
        if (width != 0)
        {
            val height = card.height
            if (height != 0)
            {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The white fill comes before the layout is drawn, so transparent areas come out
                // white, since JPEG stores no alpha channel.
                canvas.drawColor(Color.WHITE)
                shareLayout.draw(canvas)
                // The file name is fixed, so each run overwrites the previous image in the cache
                // directory.
                shareFile = File(card.context.cacheDir, "Share_SpeedTest.jpg")
                try
                {
                    // The use block closes the stream even if compress throws. Quality 70 is on
                    // JPEG's 0–100 scale.
                    FileOutputStream(shareFile).use { fos ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                        fos.flush()
                    }
                }
                catch (e : FileNotFoundException)
                {
                    Utils.logError("NewShareImage", e)
                }
                catch (e : IOException)
                {
                    Utils.logError("NewShareImage", e)
                }
            }
        }
        if (shareFile != null && shareFile.exists())
        {
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared for the app whose paths cover the cache directory.
            val bitmapURI : Uri =
                    FileProvider.getUriForFile(card.context, "meteor.test.and.grade.internet.connection.speed", shareFile)
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.putExtra(Intent.EXTRA_TEXT, card.context.getString(AppR.string.text_share))
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, card.context.getString(AppR.string.subject_share))
            // The read grant lets the receiving app open the content URI.
            sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            sendIntent.setDataAndType(bitmapURI, "image/*")
            sendIntent.putExtra(Intent.EXTRA_STREAM, bitmapURI)
            val packageManager : PackageManager = card.context.packageManager
            // Starting an intent that no activity can handle would throw
            // ActivityNotFoundException, so the chooser is only launched when one resolves.
            if (sendIntent.resolveActivity(packageManager) != null)
            {
                card.context.startActivity(
                        Intent.createChooser(sendIntent, card.context.getString(AppR.string.share_chooser_title)))
            }
        }
        try
        {
            (card.shareLayout as ViewGroup).removeAllViews()
        }
        catch (e : Exception)
        {
            Utils.logError("NewShareImage", e)
        }
    }
}
