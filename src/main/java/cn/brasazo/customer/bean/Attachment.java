/*
 * Models a course attachment and keeps its derived state in step with its name: the name yields a
 * suffix, the suffix picks a FileType, and the type plus the name give a local path that is probed
 * to set the download status. setName and setIsDownload re-run setFileSuffix, and setDownload does
 * so while no suffix is set, so the type and status follow those changes. The Parcel constructor
 * and writeToParcel handle the same ten fields in the same order; the view, the course references
 * and the file type are not parcelled.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.brasazo.customer.download.FilePathUtils;
import cn.brasazo.customer.download.FilePathUtils.FileType;

import java.io.File;

import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.utils.MD5;

/**
 * @描述 附件
 */
public class Attachment extends BaseObject implements Parcelable {
    private long idStr;

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    /**
     * Call before setName or setFileSuffix, because the completeness check there compares against
     * this value; while it is still 0, any existing file counts as complete.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    private String name;
    private String contentType;
    private String fileSuffix;
    private String attachmentUrl;
    private int timePoint;
    private long courseId;
    private long fileSize;

    private ImageView ivDownload;//课件下载图标
    private int download = -1;//文件状态（1：已下载完成 2：未下载完成）
    /**
     * Chooses between the visible and the _HIDE variant of each FileType in setFileSuffix.
     */
    private boolean isDownload;
    private CourseInfo mCourseInfo;
    private CourseType mCourseType;

    private FileType fileType; //文件类型

    public Attachment() {
    }

    /**
     * Assigns fields directly instead of through the setters, so fileType stays null and no disk
     * check runs after unparcelling; the read order mirrors writeToParcel.
     */
    protected Attachment(Parcel in) {
        idStr = in.readLong();
        name = in.readString();
        contentType = in.readString();
        fileSuffix = in.readString();
        attachmentUrl = in.readString();
        timePoint = in.readInt();
        courseId = in.readLong();
        fileSize = in.readLong();
        download = in.readInt();
        isDownload = in.readByte() != 0;
    }


    public long getIdStr() {
        return idStr;
    }

    public String getName() {
        return name;
    }

    /**
     * A null name throws NullPointerException from contains. The suffix keeps the dot and starts
     * at the last one, so "a.b.pdf" gives ".pdf"; a name without a dot leaves the old suffix and
     * type in place.
     */
    public void setName(String name) {
        this.name = name;
        if(name.contains(".")){
            setFileSuffix(name.substring(name.lastIndexOf(".")));
        }
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
        // Only while the suffix is missing: setFileSuffix calls back here with it set.
        if(TextUtils.isEmpty(fileSuffix) && !TextUtils.isEmpty(name) && name.contains(".")){
            setFileSuffix(name.substring(name.lastIndexOf(".")));
        }
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Re-deriving the suffix makes setFileSuffix pick the type again under the new flag, so a .pdf
     * switches between FILE_TYPE_PDF and FILE_TYPE_PDF_HIDE.
     */
    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
        if(!TextUtils.isEmpty(name) && name.contains(".")){
            setFileSuffix(name.substring(name.lastIndexOf(".")));
        }
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public ImageView getIvDownload() {
        return ivDownload;
    }

    public void setIvDownload(ImageView ivDownload) {
        this.ivDownload = ivDownload;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
        if(!TextUtils.isEmpty(fileSuffix)){
            // An unmatched suffix leaves type null, and setFileType(null) then clears any earlier
            // type.
            FileType type=null;
            switch (fileSuffix.toLowerCase()){
                case ".mp4":
                case ".flv":
                case ".rm":
                case ".rmvb":
                case ".3gp":
                case ".mkv":
                case ".avi":
                case ".mp3":
                    type=isDownload()? FileType.FILE_TYPE_VIDEO: FileType.FILE_TYPE_VIDEO_HIDE;
                    break;

                case ".doc":
                case ".docx":
                case ".xls":
                case ".xlsx":
                    type=isDownload()? FileType.FILE_TYPE_WORD: FileType.FILE_TYPE_WORD_HIDE;
                    break;
                case ".ppt":
                case ".pptx":
                    type=isDownload()? FileType.FILE_TYPE_PPT: FileType.FILE_TYPE_PPT_HIDE;
                    break;
                case ".pdf":
                    type=isDownload()? FileType.FILE_TYPE_PDF: FileType.FILE_TYPE_PDF_HIDE;
                    break;
                case ".cache":
                    type=isDownload()? FileType.FILE_TYPE_CACHE: FileType.FILE_TYPE_CACHE_HIDE;
                    break;
            }
            setFileType(type);
        }
        // The path depends on the type chosen above, so the probe must come after the switch; an
        // empty path returns early, and a missing file leaves download unchanged.
        String savePath=getFileSavePath();
        if(TextUtils.isEmpty(savePath)) return;
        File file=new File(savePath);
        if(file.exists()){
            // A file within 10 bytes of the expected size counts as complete: fileSize 1000 with
            // 995 bytes on disk gives 5 and status 1, while 900 bytes gives 100 and status 2. A
            // file larger than fileSize gives a negative shortfall and is also status 1.
            long shortfall=fileSize-file.length();
            if(shortfall<10){
                setDownload(1);
            }else{
                setDownload(2);
            }
        }
    }

    /**
     * Joins the base directory for the current file type with the raw name, so the result depends
     * on setFileSuffix having set the type first.
     */
    public String getFileSavePath() {//课程文件路径+文件名
        String path=FilePathUtils.getInstance().getBasePath(getFileType());
        MD5.MD5Lower16(String.valueOf(getIdStr()));
        path+=this.name;
        return path;
    }

    public String getBaseSavePath() {//根路径
        return FilePathUtils.getInstance().getBasePath(getFileType());
    }
    public String getFileName() {//课程文件名称
        MD5.MD5Lower16(String.valueOf(getIdStr()));
        return this.name;
    }

    /**
     * 获取存储在html的文件路径
     */
    public String getHtmlFilePath() {
        // Unlike getFileSavePath, this names the file by the MD5Lower16 digest of the id's decimal
        // text plus the suffix, under the FILE_TYPE_HTML_HIDE directory; for idStr 42 the string
        // "42" is hashed.
        String path= FilePathUtils.getInstance().getBasePath(FileType.FILE_TYPE_HTML_HIDE);
        path+=MD5.MD5Lower16(String.valueOf(getIdStr()))+getFileSuffix();
        return path;
    }

    public int getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(int timePoint) {
        this.timePoint = timePoint;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, so a new field goes
        // at the same position in both.
        dest.writeLong(this.idStr);
        dest.writeString(this.name);
        dest.writeString(this.contentType);
        dest.writeString(this.fileSuffix);
        dest.writeString(this.attachmentUrl);
        dest.writeInt(this.timePoint);
        dest.writeLong(this.courseId);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.download);
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public CourseInfo getmCourseInfo() {
        return mCourseInfo;
    }

    public void setmCourseInfo(CourseInfo mCourseInfo) {
        this.mCourseInfo = mCourseInfo;
    }

    public CourseType getmCourseType() {
        return mCourseType;
    }

    public void setmCourseType(CourseType mCourseType) {
        this.mCourseType = mCourseType;
    }
}
