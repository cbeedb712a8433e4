package com.jallavik.spark.ml.feature

import org.apache.spark.sql.{Dataset, Row}

class MultiColsStringBinarizer(inputCols: Array[String], outputCols: Array[String], zero: String) {

  def fit(dataset: Dataset[Row]): Unit = {
  }

}

class MultiColsStringBinarizerModel {

  def transform(dataset: Dataset[Row]): Unit = {

  }

}
