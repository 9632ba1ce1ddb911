/*
 * Plain public fields for one message: text, ids, picture and link, types, creation time, and sign
 * and read flags.
 */
package bean;

/**
 * 消息中心的一条消息
 */
public class People {
	public String title;
	public String content;
	public String Id;
	public String PictureUrl;
	public String moduleType;
	public String url;
	public String typeId;
	public String contentType;
	public long createTime;
	public int sign;
	public int read;
}
