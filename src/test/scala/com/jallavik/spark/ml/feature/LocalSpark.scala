package com.jallavik.spark.ml.feature

import org.apache.spark.sql.SparkSession

/** One local-mode SparkSession shared by the test classes. */
object LocalSpark {
  lazy val spark: SparkSession = SparkSession.builder().master("local[2]").appName("tests")
    .config("spark.ui.enabled", "false").getOrCreate()
}
