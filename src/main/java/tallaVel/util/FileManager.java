/*
 * Builds the save directory by appending a fixed files subfolder to CommonUtil's root path.
 */
package tallaVel.util;

/**
 * 获取文件保存路径
 */
public class FileManager {
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.urundc/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.urundc/files/";
		}
	}
}
