/*
 * Fits the mean vector and covariance matrix of a vector column, then scores each row by its
 * Mahalanobis distance from that mean. The shared trait validates schemas and supplies default
 * column names for both the estimator and the model. Fitting runs several passes over the data and
 * hands the mean and covariance to a new model. The model inverts the covariance on each transform
 * call and appends the distance as a non-null double column.
 */
package com.jallavik.spark.ml.feature

import org.apache.commons.math3.linear.{Array2DRowRealMatrix, LUDecomposition}
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.linalg.{SQLDataTypes, Vector, Vectors}
import org.apache.spark.ml.param.{ParamMap, Params}
import org.apache.spark.ml.param.shared.{HasInputCol, HasOutputCol}
import org.apache.spark.ml.util.{DefaultParamsReadable, DefaultParamsWritable, Identifiable}
import org.apache.spark.sql.functions.{col, udf}
import org.apache.spark.sql.types.{DoubleType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Dataset, Row}

private[feature] trait MahalanobisDistanceBase extends Params with HasInputCol with HasOutputCol {

  /**
   * Requires the input column to hold ML vectors and the output name to be unused, then appends a
   * non-nullable double column.
   */
  def validateAdnTransformSchema(schema: StructType): StructType = {
    val inputColName = $(inputCol)
    val inputDataType = schema(inputColName).dataType
    val vtype = SQLDataTypes.VectorType
    require(inputDataType == vtype,
      s"Column $inputColName must be of type $vtype but was actually $inputDataType.")

    require(!schema.fieldNames.contains($(outputCol)),
      s"Output column ${$(outputCol)} was already exists.")

    val outputFields = schema.fields :+ StructField($(outputCol), DoubleType, false)
    StructType(outputFields)
  }

  setDefault(inputCol, "feature")
  setDefault(outputCol, "mahalanobis_distance")
}

class MahalanobisDistance(override val uid: String) extends Estimator[MahalanobisDistanceModel] with MahalanobisDistanceBase with DefaultParamsWritable {

  def this() = this(Identifiable.randomUID("mahalanobisDistance"))

  /** @group setParam */
  def setInputCol(value: String): this.type = set(inputCol, value)

  /** @group setParam */
  def setOutputCol(value: String): this.type = set(outputCol, value)

  override def fit(dataset: Dataset[_]): MahalanobisDistanceModel = {
    transformSchema(dataset.schema, logging = true)
    val inputColName = $(inputCol)
    // Each row must hold a Vector, or the pattern match fails at run time.
    val rdd = dataset.select(inputColName).rdd.map { case Row(v: Vector) => v }
    val length = rdd.count().toDouble
    // Sums the vectors element-wise and divides by the row count, so [1,2] and [3,6] give [2,4];
    // an empty dataset makes reduce throw.
    val mean = rdd.reduce((v1, v2) => Vectors.dense(v1.toArray.zip(v2.toArray).map(t => t._1 + t._2))).toArray.map(d => d / length)
    val cov: Array[Array[Double]] = Array.ofDim[Double](mean.length, mean.length)
    // compute the upper triangle of the covariance matrix, then mirror it
    for (i <- mean.indices) {
      // Each (i, j) pair is a separate pass over the data, so d dimensions cost d(d+1)/2 jobs;
      // dividing by the row count gives the population covariance.
      for (j <- i until mean.length) {
        val d = rdd.map(v => (v.toArray.apply(i) - mean.apply(i)) * (v.toArray.apply(j) - mean.apply(j))).sum() / length
        cov(i)(j) = d
      }
    }
    // Copies the upper triangle into the lower one; diagonal cells are assigned to themselves.
    for (i <- mean.indices) {
      for (j <- 0 to i) {
        cov(i)(j) = cov(j)(i)
      }
    }
    copyValues(new MahalanobisDistanceModel(uid, mean, cov).setParent(this))
  }

  override def copy(extra: ParamMap): Estimator[MahalanobisDistanceModel] = defaultCopy(extra)

  override def transformSchema(schema: StructType): StructType = validateAdnTransformSchema(schema)
}

object MahalanobisDistance extends DefaultParamsReadable[MahalanobisDistance]

class MahalanobisDistanceModel(val uid: String,
                               val mean: Array[Double],
                               val cov: Array[Array[Double]])
  extends Model[MahalanobisDistanceModel] with MahalanobisDistanceBase {

  override def copy(extra: ParamMap): MahalanobisDistanceModel = {
    // The new model shares the same mean and cov arrays.
    val copied = new MahalanobisDistanceModel(uid, mean, cov)
    copyValues(copied, extra).setParent(parent)
  }

  /**
   * Inverts by LU decomposition; a singular covariance, such as one from a constant feature, makes
   * the solver throw.
   */
  private def inverse(arr: Array[Array[Double]]): Array[Array[Double]] = {
    val matrix = new Array2DRowRealMatrix(arr)
    val lud = new LUDecomposition(matrix)
    val solver = lud.getSolver
    val result = solver.getInverse
    result.getData
  }

  override def transform(dataset: Dataset[_]): DataFrame = {
    // Inverted once on the driver and captured by the UDF.
    val invcov = inverse(cov)
    transformSchema(dataset.schema, logging = true)
    val outputColName = $(outputCol)
    val distance = udf { v: Vector =>
      val vec = v.toArray.zip(mean).map(t => t._1 - t._2)
      // Row i of the inverse is scaled by diff(i), and summing the rows gives diff times the
      // inverse, which is then dotted with diff. For example, with mean 2, variance 4 and value 6:
      // 4*0.25*4 = 4, so the distance is 2.
      val vec2 = vec.zip(invcov).map(t => t._2.map(d => d * t._1))
      val sum = vec2.reduce((r1, r2) => r1.zip(r2).map(t => t._1 + t._2)).zip(vec).map(t => t._1 * t._2).sum
      Math.sqrt(sum)
    }
    dataset.withColumn(outputColName, distance(col($(inputCol))))
  }

  override def transformSchema(schema: StructType): StructType = validateAdnTransformSchema(schema)
}
