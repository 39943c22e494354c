/*
 * Holds the signed-in account's data in private fields set by the constructor and passes it
 * between components as a Parcelable. Values are read through getters; only fullname, avatar,
 * gender, address, birthday and job have setters, so the other values change only by building a
 * new object. The Parcel constructor reads values in the same order writeToParcel writes them and
 * hands them straight to the all-field constructor.
 */
package vn.galnodex.istudiocafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The signed-in user, as JsonParser.parseItemUserLogin reads it from the login reply. */
public class ItemUser implements Parcelable {
    /**
     * Boxed so it may be null; getId can therefore return null, and unboxing that straight into an
     * int would throw.
     */
    private Integer id;
    private String accessToken;
    private String fullname;
    private String avatar;
    private String email;
    private String phone;
    private String gender;
    private String address;
    private String birthday;
    private String socialId;
    private String fbToken;
    private String affiliateId;
    private String role;
    /**
     * Nullable, and parcelled with writeValue so a null survives the trip.
     */
    private Boolean isPassword;
    /**
     * A primitive, unlike id and isPassword, so it cannot be null; it is parcelled with writeInt.
     */
    private int chip;
    private String userStatus;
    private String groupId;
    private String groupName;
    private String groupAvt;
    private String level;
    private String urlForum;
    private String userNameForum;
    private String passwordForum;
    private String job;
    private String loginStatus;
    private String shareId;

    /**
     * Takes all 26 fields in declaration order; the Parcel constructor and writeToParcel follow
     * this order too, so a new field has to be added in all three places at the same position.
     */
    public ItemUser(Integer id, String accessToken, String fullname, String avatar, String email, String phone,
                    String gender, String address, String birthday, String socialId, String fbToken,
                    String affiliateId, String role, Boolean isPassword, int chip, String userStatus,
                    String groupId, String groupName, String groupAvt, String level, String urlForum,
                    String userNameForum, String passwordForum, String job, String loginStatus, String shareId) {
        this.id = id;
        this.accessToken = accessToken;
        this.fullname = fullname;
        this.avatar = avatar;
        this.email = email;
        this.phone = phone;
        this.gender = gender;
        this.address = address;
        this.birthday = birthday;
        this.socialId = socialId;
        this.fbToken = fbToken;
        this.affiliateId = affiliateId;
        this.role = role;
        this.isPassword = isPassword;
        this.chip = chip;
        this.userStatus = userStatus;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvt = groupAvt;
        this.level = level;
        this.urlForum = urlForum;
        this.userNameForum = userNameForum;
        this.passwordForum = passwordForum;
        this.job = job;
        this.loginStatus = loginStatus;
        this.shareId = shareId;
    }

    /**
     * The reads run left to right in argument order: the Integer id, twelve strings, the Boolean,
     * the int chip, then eleven strings, exactly as writeToParcel emits them.
     */
    protected ItemUser(Parcel in) {
        this((Integer) in.readValue(Integer.class.getClassLoader()), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), (Boolean) in.readValue(Boolean.class.getClassLoader()),
                in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * The write order is the parcel format the Parcel constructor reads back; boxed id and
     * isPassword use writeValue, which records null, and chip uses writeInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(accessToken);
        dest.writeString(fullname);
        dest.writeString(avatar);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(birthday);
        dest.writeString(socialId);
        dest.writeString(fbToken);
        dest.writeString(affiliateId);
        dest.writeString(role);
        dest.writeValue(isPassword);
        dest.writeInt(chip);
        dest.writeString(userStatus);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupAvt);
        dest.writeString(level);
        dest.writeString(urlForum);
        dest.writeString(userNameForum);
        dest.writeString(passwordForum);
        dest.writeString(job);
        dest.writeString(loginStatus);
        dest.writeString(shareId);
    }

    /**
     * 0: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found by name by the Android framework to recreate ItemUser instances, and arrays of them,
     * from a parcel.
     */
    public static final Creator<ItemUser> CREATOR = new Creator<ItemUser>() {
        @Override
        public ItemUser createFromParcel(Parcel in) {
            return new ItemUser(in);
        }

        @Override
        public ItemUser[] newArray(int size) {
            return new ItemUser[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getRole() {
        return role;
    }

    /** True when the account must set a password first. */
    public boolean isPassword() {
        // Boolean.TRUE.equals maps null and false alike to false, so an object built without the
        // flag never throws on unboxing.
        return Boolean.TRUE.equals(isPassword);
    }

    public int getChip() {
        return chip;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUrlForum() {
        return urlForum;
    }

    public String getUserNameForum() {
        return userNameForum;
    }

    public String getPasswordForum() {
        return passwordForum;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getShareId() {
        return shareId;
    }
}
