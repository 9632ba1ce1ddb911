package tools;

import android.graphics.Bitmap;
import android.os.Environment;

import com.evrolix.appraise.CompressionBimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Associated file upload relevant function method.
 */
public class UpLoadArgument {
    
    /**
     * Set upload file part name, format is image_0, image_1 ... then audio_0, audio_1 ...
     */
    public static List<String> fileUpLoadName(List<Map<String, Object>> recordPath){

	     // Names follow the order upLoadFileList uses: the images of CompressionBimp.localUrl
	     // that exist, then one per recordPath entry. For example, 2 images and 1 record give image_0,
	     // image_1, audio_0.
	     List<String> filePartNamesList = new ArrayList<String>();

		    if(CompressionBimp.localUrl!=null && CompressionBimp.localUrl.size() > 0){

		    	int photoUrlSize = CompressionBimp.localUrl.size();

		    	for(int i=0; i<photoUrlSize; i++){
	    			     if (new File(CompressionBimp.localUrl.get(i)).exists()) filePartNamesList.add("image_"+i);
	    		 }
		    }


		    if(recordPath!=null && recordPath.size() >0){
		    	  int imageUrlSize = recordPath.size();

		    	for(int x=0 ; x<imageUrlSize ;x++){
			     filePartNamesList.add("audio_"+x);
	    		 }

		    	return filePartNamesList;
		    }

		   return filePartNamesList;
	}

    /**
     * Set upload file
     */
    public static List<File> upLoadFileList(List<Map<String, Object>> recordPath){

    	 List<File> listFile = new ArrayList<File>();
    	  // A null localUrl counts as zero images.
    	  int size = CompressionBimp.localUrl != null ? CompressionBimp.localUrl.size() : 0;

         if( CompressionBimp.localUrl != null && size > 0 ){


     		for(int i=0; i<size ; i++){

     			String path = CompressionBimp.localUrl.get(i);
     			File file = new File(path);
     			// Image paths that do not exist are left out. Audio paths below are added without
     			// a check.
     			if (file.exists()) {
     				    listFile.add(file);
    				 }
     		  }
         }

	       if(recordPath != null && recordPath.size()>0){

	    	   for(int x=0 ; x<recordPath.size();x++){

	         		File file = new File((String)recordPath.get(x).get("path"));

	         		listFile.add(file);
		         		 }

		         		return listFile;
	       }

        return listFile;
    }

  /**
   * picture compression processing
   * @param bitmap picture Bitmap
   * @param photoName Image file naming
   */
  public static void saveBitmap(Bitmap bitmap, int photoName) {

		// When no card is mounted, getSDPath gives "", so the folder becomes "/urundc/selectPic".
		File dir = new File(getSDPath() + "/urundc/selectPic");

	    if (!dir.exists()) {

	    	dir.mkdirs(); // Create folders in the path directory
	    }

		// Name is photoName plus ".jpg", for example 3 gives ".../urundc/selectPic/3.jpg".
		File file = new File(getSDPath() + "/urundc/selectPic/" + photoName + ".jpg");
	    try {
	    	file.createNewFile(); //create file
        } catch (IOException e) {
		e.printStackTrace();
        }

	    if (file.exists()) {
		    file.delete();

	    } else {
	    	file.mkdirs();
	    }

    	FileOutputStream out = null;
    	try {
	    	out = new FileOutputStream(file);
		    bitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
		    out.flush();
	    	out.close();
      } catch (FileNotFoundException e) {
		e.printStackTrace();
      } catch (IOException e) {
		e.printStackTrace();
      } finally {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
      }

  }

  /**
   * Get SD card file path
   */
  public static String getSDPath() {

   File sdDir = null;

   boolean sdCardExist = Environment.getExternalStorageState().equals(
  		 Environment.MEDIA_MOUNTED); // judge sdcard
   if (sdCardExist) {

	   sdDir = Environment.getExternalStorageDirectory(); // Get the root directory
   }

   // Returns "" when external storage is not in the mounted state.
   return sdDir == null ? "" : sdDir.toString();

   }

}
