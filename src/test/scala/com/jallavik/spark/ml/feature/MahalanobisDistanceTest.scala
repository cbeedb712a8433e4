/*
 * Checks MahalanobisDistance against distances worked out by hand on five points, its schema
 * checks on the input and output columns, and that a saved, unfitted estimator reloads with its
 * column params. All tests share the LocalSpark session and one small frame.
 */
package com.jallavik.spark.ml.feature

import java.nio.file.Files

import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.sql.types.DoubleType
import org.junit.Assert.{assertArrayEquals, assertEquals, assertThrows}
import org.junit.Test

class MahalanobisDistanceTest {
  private val spark = LocalSpark.spark
  import spark.implicits._

  // Centred on the mean (1,1) these are (2,2), (-2,-2), (1,-1), (-1,1) and (0,0): the population
  // covariance is [[2,1.2],[1.2,2]], and each point off the mean lies at sqrt(2.5).
  private val df = Seq((1, Vectors.dense(3, 3)), (2, Vectors.dense(-1, -1)), (3, Vectors.dense(2, 0)),
    (4, Vectors.dense(0, 2)), (5, Vectors.dense(1, 1))).toDF("id", "features")

  @Test def modelAppendsEachRowsDistance(): Unit = {
    val model = new MahalanobisDistance().setInputCol("features").setOutputCol("d").fit(df)
    val d = model.transform(df).orderBy("id").select("d").as[Double].collect()
    val r = math.sqrt(2.5)
    // The inverse covariance is [[2,-1.2],[-1.2,2]]/2.56, so the centred point (2,2) gives
    // 6.4/2.56 = 2.5 under the root, and id 5 at the mean gives 0.
    assertArrayEquals(Array(r, r, r, r, 0.0), d, 1e-9)
  }

  @Test def schemaRules(): Unit = {
    def md(in: String, out: String) = new MahalanobisDistance().setInputCol(in).setOutputCol(out)
    assertEquals(DoubleType, md("features", "d").transformSchema(df.schema)("d").dataType)
    // An integer input column is rejected, and so is an output name already present in the schema.
    assertThrows(classOf[IllegalArgumentException], () => md("id", "d").transformSchema(df.schema))
    assertThrows(classOf[IllegalArgumentException], () => md("features", "id").transformSchema(df.schema))
  }

  @Test def savedEstimatorLoadsWithItsColumns(): Unit = {
    val path = Files.createTempDirectory("md").resolve("md").toString
    new MahalanobisDistance().setInputCol("features").setOutputCol("d").write.save(path)
    val loaded = MahalanobisDistance.load(path)
    assertEquals(("features", "d"), (loaded.getInputCol, loaded.getOutputCol))
  }
}
