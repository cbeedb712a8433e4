/*
 * Counts each string value per input column across the dataset, then indexes each column's values
 * by descending count and passes these maps with both column arrays to the model.
 */
package com.jallavik.spark.ml.feature

import org.apache.spark.ml.param.{ParamMap, Params}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.{Dataset, Row}

class MultiColsStringIndexer(inputCols_ : Array[String], outputCols_ : Array[String]) extends MultiColsStringIndexerBase {

  override def copy(extra: ParamMap): Params = copyValues(new MultiColsStringIndexer(inputCols_, outputCols_), extra)

  override val uid: String = Identifiable.randomUID("multiColsStringIndexer")

  def fit(dataset: Dataset[Row]): MultiColsStringIndexerModel = {
    // Local copy, so the row closure captures only the array, not this class.
    val inputColNames = inputCols_
    val spark = dataset.sparkSession
    import spark.implicits._
    // 求各列的词频
    val result = dataset.map(row => {
      inputColNames
        .map(col => {
          val value = row.getAs[String](col)
          (col, Map(value -> 1))
        })
        .toMap
    })
      .reduce((m1, m2) => {
        inputColNames.map(field => {
          val mm1 = m1(field)
          val mm2 = m2(field)
          // Concatenating then grouping by value sums counts found on both sides.
          val mm3 = (mm1.toList ++ mm2.toList)
            .groupBy(_._1)
            .map(t => (t._1, t._2.map(tt => tt._2).sum))
          (field, mm3)
        })
          .toMap
      })
    // 构造列与索引的映射
    val indexers = result.map {
      case (col, valueCount) =>
        val indexer = valueCount
          // 逆序
          .toList.sortWith((t1, t2) => t2._2 - t1._2 < 0)
          .map(t => t._1)
          .zipWithIndex
          .toMap
        (col, indexer)
    }
    new MultiColsStringIndexerModel(indexers, inputCols_, outputCols_)
  }

}
