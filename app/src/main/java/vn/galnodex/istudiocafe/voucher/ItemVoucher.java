/*
 * Gson fills the fields from the JSON names in the SerializedName tags, and the parcel pair
 * rebuilds the same object field by field. writeToParcel and the Parcel constructor must visit the
 * fields in exactly the same order with matching methods, because a parcel holds no field names; a
 * field added on only one side shifts every later read. Boxed numbers go through writeValue and
 * readValue, so a null id, price, brand id or user id survives the trip, while statusType is a
 * plain int. Only uniqueId, statusType and message can change after loading.
 */
package vn.galnodex.istudiocafe.voucher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A voucher as the voucher endpoints return it (read by Gson) and as it travels in bundles. */
public class ItemVoucher implements Parcelable {
    /**
     * Boxed, so a voucher whose JSON has no id keeps null instead of 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("proname")
    private String name;
    @SerializedName("src")
    private String image;
    @SerializedName("description")
    private String description;
    @SerializedName("end_date")
    private String expiredDate;
    /**
     * Both prices are Long, so a missing price stays null and callers that unbox it must check
     * first.
     */
    @SerializedName("pro_price_sale")
    private Long price;
    @SerializedName("pro_price_sale_discount")
    private Long discountPrice;
    @SerializedName("percent")
    private String percent;
    @SerializedName("brandid")
    private Integer brandId;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("brand_image")
    private String brandLogo;
    @SerializedName("brand_about")
    private String brandDescription;
    @SerializedName("voucher_value")
    private String voucherReceive;
    @SerializedName("guide")
    private String voucherTutorial;
    @SerializedName("location_of_use")
    private String voucherLocation;
    @SerializedName("donate")
    private String voucherDonate;
    @SerializedName("userid")
    private Integer userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_avatar")
    private String userAvatar;
    /**
     * A primitive int: a reply without status_type leaves 0 here, and the parcel always carries a
     * number.
     */
    @SerializedName("status_type")
    private int statusType;
    @SerializedName("status_name")
    private String statusName;
    @SerializedName("status")
    private String status;
    @SerializedName("ztype")
    private String zType;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no gallery_tutorial; the parcel keeps that null.
     */
    @SerializedName("gallery_tutorial")
    private String[] galerryTutorial;
    @SerializedName("link_tutorial")
    private String linkTutorial;

    /**
     * Called by CREATOR; each read must match the write at the same step in writeToParcel, for
     * example the third read, readString into name, pairs with the third write, writeString of
     * name.
     */
    protected ItemVoucher(Parcel in) {
        // readValue returns the boxed Integer or null, matching the writeValue of id.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        uniqueId = in.readString();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        expiredDate = in.readString();
        price = (Long) in.readValue(Long.class.getClassLoader());
        discountPrice = (Long) in.readValue(Long.class.getClassLoader());
        percent = in.readString();
        brandId = (Integer) in.readValue(Integer.class.getClassLoader());
        brandName = in.readString();
        brandLogo = in.readString();
        brandDescription = in.readString();
        voucherReceive = in.readString();
        voucherTutorial = in.readString();
        voucherLocation = in.readString();
        voucherDonate = in.readString();
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        userName = in.readString();
        userAvatar = in.readString();
        // readInt pairs with writeInt; reading this slot with readValue instead would misread the
        // stream from here on.
        statusType = in.readInt();
        statusName = in.readString();
        status = in.readString();
        zType = in.readString();
        message = in.readString();
        // createStringArray gives a new array, or null when a null array was written.
        galerryTutorial = in.createStringArray();
        linkTutorial = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so both null and non-null ids round-trip.
        dest.writeValue(id);
        dest.writeString(uniqueId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(expiredDate);
        dest.writeValue(price);
        dest.writeValue(discountPrice);
        dest.writeString(percent);
        dest.writeValue(brandId);
        dest.writeString(brandName);
        dest.writeString(brandLogo);
        dest.writeString(brandDescription);
        dest.writeString(voucherReceive);
        dest.writeString(voucherTutorial);
        dest.writeString(voucherLocation);
        dest.writeString(voucherDonate);
        dest.writeValue(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeInt(statusType);
        dest.writeString(statusName);
        dest.writeString(status);
        dest.writeString(zType);
        dest.writeString(message);
        dest.writeStringArray(galerryTutorial);
        dest.writeString(linkTutorial);
    }

    /**
     * 0, since the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this public static field named CREATOR; the system finds it by
     * that name when unparcelling.
     */
    public static final Creator<ItemVoucher> CREATOR = new Creator<ItemVoucher>() {
        @Override
        public ItemVoucher createFromParcel(Parcel in) {
            return new ItemVoucher(in);
        }

        @Override
        public ItemVoucher[] newArray(int size) {
            return new ItemVoucher[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * One of three setters; every other field stays as Gson or the parcel set it.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public Long getPrice() {
        return price;
    }

    public Long getDiscountPrice() {
        return discountPrice;
    }

    public String getPercent() {
        return percent;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandDescription() {
        return brandDescription;
    }

    public String getVoucherReceive() {
        return voucherReceive;
    }

    public String getVoucherTutorial() {
        return voucherTutorial;
    }

    public String getVoucherLocation() {
        return voucherLocation;
    }

    public String getVoucherDonate() {
        return voucherDonate;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getStatusType() {
        return statusType;
    }

    /**
     * Changes the status type on this copy only; status and statusName are not updated with it.
     */
    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatus() {
        return status;
    }

    public String getZType() {
        return zType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the held array itself, so writing into it changes this voucher too.
     */
    public String[] getGalerryTutorial() {
        return galerryTutorial;
    }

    public String getLinkTutorial() {
        return linkTutorial;
    }
}
