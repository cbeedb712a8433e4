/*
 * Checks that MultiColsStringBinarizer writes 0 where a value equals the zero string "no" and 1
 * for any other value, "maybe" included.
 */
package com.jallavik.spark.ml.feature

import org.junit.Assert.assertEquals
import org.junit.Test

class MultiColsStringBinarizerTest {
  private val spark = LocalSpark.spark
  import spark.implicits._

  @Test def writesZeroForTheZeroStringAndOneOtherwise(): Unit = {
    val df = Seq(("no", "yes"), ("yes", "no"), ("maybe", "no")).toDF("c1", "c2")
    val out = new MultiColsStringBinarizer(Array("c1", "c2"), Array("b1", "b2"), "no").fit(df).transform(df)
    val rows = out.select("c1", "b1", "c2", "b2").collect().map(_.toSeq).toSeq
    assertEquals(Seq(Seq("no", 0, "yes", 1), Seq("yes", 1, "no", 0), Seq("maybe", 1, "no", 0)), rows)
  }
}
