package com.jallavik.spark.ml.feature

import org.apache.spark.ml.param.{ParamMap, Params}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.functions._
import org.apache.spark.sql.{Dataset, Row}

/**
  * multiple cols string indexer model.
  *
  * @param indexers        indexers
  * @param inputColNames   input cols
  * @param outputColNames  output cols
  *
  */
class MultiColsStringIndexerModel(val indexers: Map[String, Map[String, Int]],
                                  val inputColNames: Array[String],
                                  val outputColNames: Array[String]) extends MultiColsStringIndexerBase {

  def tranform(dataset: Dataset[Row]): Dataset[Row] = {
    // zip drops unpaired names, so an input column without an output name fails here.
    val io = inputColNames.zip(outputColNames).toMap
    // The closure reads this local rather than the field, so Spark serializes only the map, not
    // the whole model.
    val indexers_ = indexers

    var df = dataset
    // map each input column's strings to their indices, written to the paired output column
    for (icol <- inputColNames) {
      val indexer = indexers_(icol)
      // A null value or string absent from the map makes Map.apply throw NoSuchElementException at
      // execution time.
      df = df.withColumn(io(icol), udf { strVal: String => indexer(strVal) }.apply(col(icol)))
    }

    df
  }

  override val uid: String = Identifiable.randomUID("multiColsStringIndexerModel")

  override def copy(extra: ParamMap): Params = {
    copyValues(new MultiColsStringIndexerModel(indexers, inputColNames, outputColNames), extra)
  }

  def getIndexers = this.indexers

}
