/*
 * Holds one food or set-meal entry as public fields, each bound by a Gson @SerializedName to a
 * JSON key. Gson can fill the object from a server record, or the constructor can build it, and
 * toJson turns it back into JSON under the same keys. Nothing is validated or derived; every value
 * is stored exactly as given, and times are kept as separate hour and minute strings rather than
 * parsed.
 */
package bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Food {
    /**
     * Takes all 35 values by position in field declaration order, with booking hours before
     * booking minutes (preBHours, preEHours, preBMinute, preEMinute). Many neighbours share a
     * type: several String hours and minutes, several int ids and several float amounts. Swapping
     * two of them still compiles and only shows up as wrong data.
     */
    public Food(String picture, String pictureUrl, String fileName,
            float companyPrice, int bookType, String labelUrl,
            String labels, String beginHours, String beginMinute,
            String endHours, String endMinute, String validBTime,
            String validETime, String preBHours, String preEHours,
            String preBMinute, String preEMinute, int id, int minDay, int typeId,
            int typeOrderId, String typeName, int isDiscount, int foodId,
            String foodName, float price, float discount, int limitCount,
            int redundanceCount, float score, int praise, int foodOrderId,
            String description, String companyId, int isNews) {
        super();
        this.picture = picture;
        this.pictureUrl = pictureUrl;
        this.fileName = fileName;
        this.companyPrice = companyPrice;
        this.bookType = bookType;
        this.labelUrl = labelUrl;
        this.labels = labels;
        this.beginHours = beginHours;
        this.beginMinute = beginMinute;
        this.endHours = endHours;
        this.endMinute = endMinute;
        this.validBTime = validBTime;
        this.validETime = validETime;
        this.preBHours = preBHours;
        this.preEHours = preEHours;
        this.preBMinute = preBMinute;
        this.preEMinute = preEMinute;
        this.id = id;
        this.minDay = minDay;
        this.typeId = typeId;
        this.typeOrderId = typeOrderId;
        this.typeName = typeName;
        this.isDiscount = isDiscount;
        this.foodId = foodId;
        this.foodName = foodName;
        this.price = price;
        this.discount = discount;
        this.limitCount = limitCount;
        this.redundanceCount = redundanceCount;
        this.score = score;
        this.praise = praise;
        this.foodOrderId = foodOrderId;
        this.description = description;
        this.companyId = companyId;
        this.isNews = isNews;
    }

    @SerializedName("Picture")
    public String picture;// 图片路径,

    @SerializedName("PictureUrl")
    public String pictureUrl;

    @SerializedName("FileName")
    public String fileName;// 文件名称,

    @SerializedName("CompanyPrice")
    public float companyPrice;// 公司补贴,

    @SerializedName("BookType")
    public int bookType;// 收货模式 ,

    @SerializedName("LabelUrl")
    public String labelUrl;// 标签路径 ,

    @SerializedName("Labels")
    public String labels;// 标签名称 ,

    @SerializedName("BeginHours")
    public String beginHours;// 有效期开始小时,

    @SerializedName("BeginMinute")
    public String beginMinute;// 有效期开始分,

    @SerializedName("EndHours")
    public String endHours;// 有效期结束小时,

    @SerializedName("EndMinute")
    public String endMinute;// 有效期结束分,

    @SerializedName("ValidBTime")
    public String validBTime;// 有效期开始日期,

    @SerializedName("ValidETime")
    public String validETime;// 有效期结束日期,

    @SerializedName("PreBHours")
    public String preBHours;// 预订开始时间(小时),

    @SerializedName("PreEHours")
    public String preEHours;// 预订结束时间(小时),

    /**
     * The JSON key here is pPreBMinute, so only input carrying that exact key fills this field,
     * and toJson writes it back under that same key.
     */
    @SerializedName("pPreBMinute")
    public String preBMinute;// 预订开始时间(分钟),

    @SerializedName("PreEMinute")
    public String preEMinute;// 预订结束时间(分钟),

    @SerializedName("Id")
    public int id;// 收货地址主键ID,

    @SerializedName("MinDay")
    public int minDay;// 不能预定公司补贴的时间

    @SerializedName("TypeId")
    public int typeId;// 套餐ID,

    @SerializedName("TypeOrderId")
    public int typeOrderId;// 套餐内排序,

    @SerializedName("TypeName")
    public String typeName;// 套餐名称,

    /**
     * This flag is kept as an int, so the JSON holds a number here rather than true or false.
     */
    @SerializedName("IsDiscount")
    public int isDiscount;// 是否活动,,

    @SerializedName("FoodId")
    public int foodId;// 菜谱ID,

    @SerializedName("FoodName")
    public String foodName;// 菜谱名称,

    /**
     * Money values such as price, discount and companyPrice are float, so an amount like 0.1 is
     * held approximately and toJson writes Gson's float rendering of it.
     */
    @SerializedName("Price")
    public float price;// 套餐价格,

    @SerializedName("Discount")
    public float discount;// 活动折扣,

    @SerializedName("LimitCount")
    public int limitCount;// 每日限购,

    /**
     * Gson matches keys case-sensitively, so this lowercase key and isNews below must match
     * exactly, unlike the capitalised keys around them.
     */
    @SerializedName("redundanceCount")
    public int redundanceCount;// 剩余份数,

    @SerializedName("Score")
    public float score;// 评分,

    @SerializedName("Praise")
    public int praise;// 点赞数,

    @SerializedName("FoodOrderId")
    public int foodOrderId;// 菜谱内排序,

    @SerializedName("Description")
    public String description;// 套餐描述,

    @SerializedName("CompanyId")
    public String companyId;// 公司ID,

    @SerializedName("isNews")
    public int isNews;// 0为常规，1为更新

    /**
     * 转换成json
     */
    public String toJson() {
        // A new Gson is built on each call. It writes every field under its @SerializedName key,
        // and with default settings it leaves out String fields that are null, so a null picture
        // gives no Picture key in the output.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
