package com.jallavik.spark.ml.feature

import org.apache.spark.sql.functions._
import org.apache.spark.sql.{Dataset, Row}

class MultiColsStringBinarizer(inputCols: Array[String], outputCols: Array[String], zero: String) {

  def fit(dataset: Dataset[Row]): MultiColsStringBinarizerModel = {
    new MultiColsStringBinarizerModel(inputCols, outputCols, zero)
  }

}

class MultiColsStringBinarizerModel(val inputCols: Array[String], val outputCols: Array[String], val zero: String) {

  def transform(dataset: Dataset[Row]): Dataset[Row] = {
    val io = inputCols.zip(outputCols).toMap
    // The closure reads this local rather than the field, so Spark serializes only the string.
    val zero_ = zero

    var df = dataset
    // 0 where the string equals zero, 1 otherwise, written to the paired output column
    for (icol <- inputCols) {
      df = df.withColumn(io(icol), udf { strVal: String => if (strVal == zero_) 0 else 1 }.apply(col(icol)))
    }

    df
  }

}
