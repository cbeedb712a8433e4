/*
 * Mixes Spark's shared inputCols and outputCols params into the indexer.
 */
package com.jallavik.spark.ml.feature

import org.apache.spark.ml.param.shared.{HasInputCols, HasOutputCols}

private[feature] trait MultiColsStringIndexerBase extends HasInputCols with HasOutputCols {
}
