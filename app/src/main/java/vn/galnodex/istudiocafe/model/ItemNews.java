/*
 * Carries one feed card as public, freely mutable fields and passes it between Android components
 * as a Parcelable. The Parcel constructor reads values in exactly the order writeToParcel writes
 * them, delegating the first thirty-three to the all-field constructor and then reading quantity,
 * which that constructor does not take. copy gives a field-by-field clone of the card.
 */
package vn.galnodex.istudiocafe.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A card of the feed: news, video, event, product or a voucher row (JsonParser.parseItemNews and
 * parseItemVoucher). quantity is the count a product has in the cart; maxQuantity is the stock.
 */
public class ItemNews implements Parcelable, Cloneable {
    public String id;
    public String name;
    public String description;
    public String info;
    public String image;
    public String catId;
    public String categoryName;
    public String createdAt;
    public String timeAgo;
    public String file;
    public String youtubeUrl;
    public String url;
    public String webview;
    public String view;
    public String comment;
    public int basePrice;
    /**
     * Boxed, unlike basePrice, so it can be absent; like rate, maxQuantity, isLive and isRead it
     * goes through writeValue/readValue, which keep null where writeInt could not.
     */
    public Integer price;
    public String type;
    public String cardType;
    public String contentType;
    public Float rate;
    public String reviews;
    public Integer maxQuantity;
    public ArrayList<ItemUserReview> itemUserReviewList;
    public String interactive;
    public String liveStream;
    public Boolean isLive;
    public int audio;
    public String publishDate;
    public String time;
    public String gallery;
    public Boolean isRead;
    public String expireDate;
    /**
     * Not a constructor parameter: both public constructors leave it 0, and only the Parcel
     * constructor sets it, from the last int in the parcel.
     */
    public int quantity;

    /**
     * Leaves every object field null and every int 0 for a caller to fill in field by field.
     */
    public ItemNews() {
    }

    /**
     * Sets every field except quantity; the Parcel constructor depends on this exact parameter
     * order.
     */
    public ItemNews(String id, String name, String description, String info, String image, String catId,
                    String categoryName, String createdAt, String timeAgo, String file, String youtubeUrl,
                    String url, String webview, String view, String comment, int basePrice, Integer price,
                    String type, String cardType, String contentType, Float rate, String reviews,
                    Integer maxQuantity, ArrayList<ItemUserReview> itemUserReviewList, String interactive,
                    String liveStream, Boolean isLive, int audio, String publishDate, String time,
                    String gallery, Boolean isRead, String expireDate) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.info = info;
        this.image = image;
        this.catId = catId;
        this.categoryName = categoryName;
        this.createdAt = createdAt;
        this.timeAgo = timeAgo;
        this.file = file;
        this.youtubeUrl = youtubeUrl;
        this.url = url;
        this.webview = webview;
        this.view = view;
        this.comment = comment;
        this.basePrice = basePrice;
        this.price = price;
        this.type = type;
        this.cardType = cardType;
        this.contentType = contentType;
        this.rate = rate;
        this.reviews = reviews;
        this.maxQuantity = maxQuantity;
        this.itemUserReviewList = itemUserReviewList;
        this.interactive = interactive;
        this.liveStream = liveStream;
        this.isLive = isLive;
        this.audio = audio;
        this.publishDate = publishDate;
        this.time = time;
        this.gallery = gallery;
        this.isRead = isRead;
        this.expireDate = expireDate;
    }

    protected ItemNews(Parcel in) {
        // Reads must mirror writeToParcel one for one: adding or moving a field in only one of
        // them shifts every later value into the wrong field or type. Arguments are evaluated left
        // to right, so the read order is the argument order.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt(),
                (Integer) in.readValue(Integer.class.getClassLoader()), in.readString(), in.readString(),
                in.readString(), (Float) in.readValue(Float.class.getClassLoader()), in.readString(),
                (Integer) in.readValue(Integer.class.getClassLoader()), in.createTypedArrayList(ItemUserReview.CREATOR),
                in.readString(), in.readString(), (Boolean) in.readValue(Boolean.class.getClassLoader()), in.readInt(),
                in.readString(), in.readString(), in.readString(),
                (Boolean) in.readValue(Boolean.class.getClassLoader()), in.readString());
        // Read after delegation because quantity is the final value writeToParcel writes.
        quantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(info);
        dest.writeString(image);
        dest.writeString(catId);
        dest.writeString(categoryName);
        dest.writeString(createdAt);
        dest.writeString(timeAgo);
        dest.writeString(file);
        dest.writeString(youtubeUrl);
        dest.writeString(url);
        dest.writeString(webview);
        dest.writeString(view);
        dest.writeString(comment);
        dest.writeInt(basePrice);
        dest.writeValue(price);
        dest.writeString(type);
        dest.writeString(cardType);
        dest.writeString(contentType);
        dest.writeValue(rate);
        dest.writeString(reviews);
        dest.writeValue(maxQuantity);
        // Each review is written with its own writeToParcel, matching
        // createTypedArrayList(ItemUserReview.CREATOR) on the read side.
        dest.writeTypedList(itemUserReviewList);
        dest.writeString(interactive);
        dest.writeString(liveStream);
        dest.writeValue(isLive);
        dest.writeInt(audio);
        dest.writeString(publishDate);
        dest.writeString(time);
        dest.writeString(gallery);
        dest.writeValue(isRead);
        dest.writeString(expireDate);
        dest.writeInt(quantity);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild ItemNews objects, and arrays of
     * them, from a parcel.
     */
    public static final Creator<ItemNews> CREATOR = new Creator<ItemNews>() {
        @Override
        public ItemNews createFromParcel(Parcel in) {
            return new ItemNews(in);
        }

        @Override
        public ItemNews[] newArray(int size) {
            return new ItemNews[size];
        }
    };

    /** A shallow copy: the cart keeps its own quantity. */
    public ItemNews copy() {
        try {
            // Object.clone copies each field's value, so the copy gets its own quantity but shares
            // the same itemUserReviewList instance with the original; changing that list through
            // either one is seen by both.
            return (ItemNews) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; rethrown unchecked so callers need
            // no try.
            throw new AssertionError(e);
        }
    }
}
