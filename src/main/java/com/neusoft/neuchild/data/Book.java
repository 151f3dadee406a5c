package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * A book of the store. Prices are decimal strings ("0" or "0.00" is free). A book's files are of
 * two types: the whole book ({@link #TYPE_BOOK}) and its trial part ({@link #TYPE_TRIAL}); each is
 * downloaded into its own folder, whose path (ending with a separator) the app keeps in the book.
 */
public class Book extends BaseModel implements Serializable {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_TRIAL = 12;

    private int id;
    private String name;
    private String price;
    private String original_price;
    private String imagePath;
    private String desc;
    private String publisher;
    private int publisher_id;
    private String ages;
    private Series series;
    private String serial_number;
    /** 1 for a book read free by VIP users. */
    private int vip;
    /** 1 when the user has bought the book. */
    private int pay_status;
    private boolean library;
    private boolean regional_restriction;
    /** "limited" (free for a time), "discount" or empty. */
    private String free_tag;
    private String limit_free_deadline;
    private String ext;
    private String file_url;
    private String trial_url;
    private String file_html;
    private String file_path;
    private String trial_path;
    private String epub_list;
    private String file_size_sd;
    private String total_size;
    private List<BookPicture> pictures;
    private List<BookTag> book_tags;
    private String score_average;
    private String raters;
    private int read_count;
    private int favorites_count;
    private boolean favorited;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDesc() {
        return desc;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisherId(int publisherId) {
        this.publisher_id = publisherId;
    }

    public String getAges() {
        return ages;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public int getBookVipState() {
        return vip;
    }

    public void setBookVipState(int vip) {
        this.vip = vip;
    }

    public boolean isVipBook() {
        return vip == 1;
    }

    public void setPay_status(int payStatus) {
        this.pay_status = payStatus;
    }

    public boolean isPaidByUser() {
        return pay_status == 1;
    }

    public boolean isFree() {
        try {
            return price != null && Double.parseDouble(price) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isLibraryBook() {
        return library;
    }

    public boolean isRegionalRestriction() {
        return regional_restriction;
    }

    public String getFree_tag() {
        return free_tag == null ? "" : free_tag;
    }

    /**
     * Days left of a time-limited free or discount price.
     */
    public String getLimitFreeDeadLine() {
        return limit_free_deadline;
    }

    /**
     * The original price is shown struck through when it is above the price, except to a VIP user
     * on a VIP book.
     */
    public boolean isOriginalPriceAvailable(User user) {
        if (isVipBook() && user != null && user.isVip()) {
            return false;
        }
        try {
            return Double.parseDouble(original_price) > Double.parseDouble(price);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The corner tag of the cover, an index into TagIconRes.ICONS: 0 none, 1 free, 2 free for a
     * time, 3 discount, 4 VIP, 5 bought, 6 in the partner's library.
     */
    public int getTag(User user) {
        if (isPaidByUser()) {
            return 5;
        }
        if (isLibraryBook() && user != null && user.isPartnerUser()) {
            return 6;
        }
        if (isVipBook()) {
            return 4;
        }
        if ("limited".equals(free_tag)) {
            return 2;
        }
        if ("discount".equals(free_tag)) {
            return 3;
        }
        return isFree() ? 1 : 0;
    }

    public boolean allowTrial() {
        return trial_url != null && !trial_url.isEmpty();
    }

    public boolean hasHtmlBook() {
        return file_html != null && !file_html.isEmpty();
    }

    /**
     * The address of the book's online (HTML) edition.
     */
    public String getFileHtml() {
        return file_html;
    }

    /**
     * The extension of the book's files, with its dot (".zip", ".epub", ".ygb", ".package").
     */
    public String getExt() {
        return ext == null ? "" : ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExtByType(int type) {
        return getExt();
    }

    /**
     * Whether the type names one of this book's files.
     */
    public boolean isBook(int type) {
        return type == TYPE_BOOK || (type == TYPE_TRIAL && allowTrial());
    }

    /**
     * The server address of the file of the type.
     */
    public String getFileUrlByType(int type) {
        return type == TYPE_TRIAL ? trial_url : file_url;
    }

    public void setFileUrl(String fileUrl) {
        this.file_url = fileUrl;
    }

    /**
     * The folder the file of the type is downloaded into, or null before its download is queued.
     */
    public String getFilePathByType(int type) {
        return type == TYPE_TRIAL ? trial_path : file_path;
    }

    public void setFilePathByType(int type, String path) {
        if (type == TYPE_TRIAL) {
            trial_path = path;
        } else {
            file_path = path;
        }
    }

    /**
     * The downloaded file of the whole book: its folder without the separator, plus the extension.
     */
    public String getFilePathLocal() {
        return file_path == null ? null : file_path.substring(0, file_path.length() - 1) + getExt();
    }

    public String getEpubList() {
        return epub_list;
    }

    public String getFileSizeSd() {
        return file_size_sd;
    }

    public String getTotalSize() {
        return total_size;
    }

    public List<BookPicture> getPictures() {
        return pictures;
    }

    public List<BookTag> getBookTags() {
        return book_tags;
    }

    public String getScore_average() {
        return score_average;
    }

    public String getRaters() {
        return raters;
    }

    public int getReadCount() {
        return read_count;
    }

    public int getFavoritesCount() {
        return favorites_count;
    }

    public boolean isFavorited() {
        return favorited;
    }
}
