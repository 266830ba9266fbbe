/*
 * Pins the JSON contract of OperatorNetwork through a Moshi built with no extra adapters: all six
 * fields are read and written back, unknown keys are skipped, missing optional fields take
 * defaults, and name is required.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class OperatorNetworkJsonAdapterTest {

  private val adapter = Moshi.Builder().build().adapter(OperatorNetwork::class.java)

  @Test
  fun readsAllFieldsSkipsUnknownOnesAndWritesThemBack() {
    // x holds an array, so skipping it means skipping a whole nested value.
    val json = """{"networkId":1,"name":"A","hexColor":"#fff","twitterHandle":"@a","logoUrlSmall":"s","logoUrlLarge":"l","x":[1]}"""
    val operator = OperatorNetwork(1, "A", "#fff", "@a", "s", "l")
    assertEquals(operator, adapter.fromJson(json))
    assertEquals(operator, adapter.fromJson(adapter.toJson(operator)))
  }

  @Test
  fun missingOptionalFieldsTakeDefaultsAndExplicitNullStays() {
    // hexColor and both logo URLs default to empty strings, while an explicit null twitterHandle
    // stays null.
    assertEquals(OperatorNetwork(2, "B", "", null, "", ""),
      adapter.fromJson("""{"networkId":2,"name":"B","twitterHandle":null}"""))
  }

  @Test
  fun nullOrMissingNameIsRefused() {
    assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"networkId":3,"name":null}""") }
    assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"networkId":3}""") }
  }
}
