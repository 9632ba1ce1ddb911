/*
 * Serializable holder for a selection-type flag and a callback class, which toJson turns into a
 * JSON string with Gson.
 */
package picupload.tools;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * <p>Description;返回选中图片的回调方法参数</p>
 *
 */
public class Options implements Serializable{
    private static final long serialVersionUID = 1L;
    public boolean selectType;
    /**
     * 选中图片的回调类
     */
    public Class clz;
    public Options(boolean selectType, Class clz) {
        this.selectType = selectType;
        this.clz = clz;
    }

    /**
     * 转换成json字符串
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
