/*
 * Empties the shared photo and recording lists that the appraise screens fill.
 */
package com.evrolix.appraise;

public class PhotoObject {

	/** 清空已选的图片和录音 */
	public static void cleanList() {
		CompressionBimp.localUrl.clear();
		RecordActivity.recordPath.clear();
	}
}
