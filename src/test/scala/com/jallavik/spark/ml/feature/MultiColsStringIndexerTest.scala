/*
 * Checks that MultiColsStringIndexer builds one label map per column, numbered from 0 by
 * descending frequency, and that tranform appends those indices row by row.
 */
package com.jallavik.spark.ml.feature

import org.junit.Assert.assertEquals
import org.junit.Test

class MultiColsStringIndexerTest {
  private val spark = LocalSpark.spark
  import spark.implicits._

  @Test def indexesEachColumnByFrequency(): Unit = {
    val df = Seq(("a", "x"), ("b", "y"), ("b", "y"), ("b", "x"), ("a", "y"), ("c", "y")).toDF("c1", "c2")
    val model = new MultiColsStringIndexer(Array("c1", "c2"), Array("i1", "i2")).fit(df)
    // In c1, b appears three times, a twice and c once. In c2, y appears four times and x twice.
    assertEquals(Map("c1" -> Map("b" -> 0, "a" -> 1, "c" -> 2), "c2" -> Map("y" -> 0, "x" -> 1)), model.getIndexers)
    val rows = model.tranform(df).select("c1", "i1", "c2", "i2").collect().map(_.toSeq).toSeq
    assertEquals(Seq(Seq("a", 1, "x", 1), Seq("b", 0, "y", 0), Seq("b", 0, "y", 0), Seq("b", 0, "x", 1),
      Seq("a", 1, "y", 0), Seq("c", 2, "y", 0)), rows)
  }
}
