/*
 * Runs each feature transformer once in a local session. It fits MahalanobisDistance on five 2-D
 * points, then MultiColsStringIndexer and MultiColsStringBinarizer on a small string table, prints
 * each transformed frame and stops the session.
 */
package com.jallavik.spark.ml.feature

import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.sql.SparkSession

/** The README's example: fits each transformer on a few rows and shows what its model adds. */
object Example {
  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder().master("local[*]").appName("example").getOrCreate()
    spark.sparkContext.setLogLevel("WARN")
    import spark.implicits._

    val points = Seq((1, Vectors.dense(3, 3)), (2, Vectors.dense(-1, -1)), (3, Vectors.dense(2, 0)),
      (4, Vectors.dense(0, 2)), (5, Vectors.dense(1, 1))).toDF("id", "features")
    new MahalanobisDistance().setInputCol("features").setOutputCol("distance").fit(points).transform(points).show()

    val strings = Seq(("a", "no"), ("b", "yes"), ("b", "no"), ("c", "no")).toDF("letter", "answer")
    new MultiColsStringIndexer(Array("letter", "answer"), Array("letter_index", "answer_index"))
      .fit(strings).tranform(strings).show()
    // With "no" as the zero string, answer_flag is 0 on the three "no" rows and 1 on the single
    // "yes" row.
    new MultiColsStringBinarizer(Array("answer"), Array("answer_flag"), "no").fit(strings).transform(strings).show()

    spark.stop()
  }
}
