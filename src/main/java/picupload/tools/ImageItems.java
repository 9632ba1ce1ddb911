/*
 * Serializable record for one image: its id, thumbnail path, full path and a selection flag.
 */
package picupload.tools;

import java.io.Serializable;

public class ImageItems implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
