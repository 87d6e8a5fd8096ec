/*
 * Models a course comment together with its author and its most recent reply, and each nested bean
 * has its own Parcel round trip. EvaluateModel parcels the BaseObject state first, then embeds the
 * author and the last reply through writeParcelable, which records their class names. The last
 * reply in turn embeds its own author of type CreateUserBeanX. The nested beans parcel only their
 * own fields, so in each class the read order must match the write order exactly.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 课程评论
 */
public class EvaluateModel extends BaseObject{

    private long idStr;   //评论id
    private long parentId;  //0：话题
    private long courseTypeId; //课程id
    private String content;  //评论内容
    private CreateUserBean createUser;  //评论者
    private String createTime;    //评论时间
    private LastReplyBean lastReply;
    /**
     * Stored as supplied; nothing here ties it to lastReply, which may be null while this count is
     * nonzero.
     */
    private int replyCount;

    public EvaluateModel() {
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(long courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CreateUserBean getCreateUser() {
        return createUser;
    }

    public void setCreateUser(CreateUserBean createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public LastReplyBean getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReplyBean lastReply) {
        this.lastReply = lastReply;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first so that super(in) in the Parcel constructor reads it back before
        // these fields; the eight fields after it must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idStr);
        dest.writeLong(this.parentId);
        dest.writeLong(this.courseTypeId);
        dest.writeString(this.content);
        // writeParcelable stores the class name before the object, and a null createUser is
        // written as a null marker that reads back as null.
        dest.writeParcelable(this.createUser, flags);
        dest.writeString(this.createTime);
        dest.writeParcelable(this.lastReply, flags);
        dest.writeInt(this.replyCount);
    }

    protected EvaluateModel(Parcel in) {
        super(in);
        this.idStr = in.readLong();
        this.parentId = in.readLong();
        this.courseTypeId = in.readLong();
        this.content = in.readString();
        // The nested class's loader lets readParcelable resolve the stored class name. This read
        // must sit between content and createTime, as it does on the write side.
        this.createUser = in.readParcelable(CreateUserBean.class.getClassLoader());
        this.createTime = in.readString();
        this.lastReply = in.readParcelable(LastReplyBean.class.getClassLoader());
        this.replyCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name and reaches the protected constructor through it
     * when rebuilding an EvaluateModel.
     */
    public static final Creator<EvaluateModel> CREATOR = new Creator<EvaluateModel>() {
        @Override
        public EvaluateModel createFromParcel(Parcel source) {
            return new EvaluateModel(source);
        }

        @Override
        public EvaluateModel[] newArray(int size) {
            return new EvaluateModel[size];
        }
    };

    /**
     * Comment author. It parcels id, nickname, name and head image URL in that order with no base
     * state, so the constructor reads the same four values in turn.
     */
    public static class CreateUserBean implements Parcelable{

        private long idStr;  //评论者id
        private String nickname;
        private String name;
        private String headImgUrl;

        public CreateUserBean() {
        }

        public long getIdStr() {
            return idStr;
        }

        public void setIdStr(long idStr) {
            this.idStr = idStr;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.idStr);
            dest.writeString(this.nickname);
            dest.writeString(this.name);
            dest.writeString(this.headImgUrl);

        }

        protected CreateUserBean(Parcel in) {
            this.idStr = in.readLong();
            this.nickname = in.readString();
            this.name = in.readString();
            this.headImgUrl = in.readString();
        }

        public static final Parcelable.Creator<CreateUserBean> CREATOR = new Parcelable.Creator<CreateUserBean>() {
            @Override
            public CreateUserBean createFromParcel(Parcel source) {
                return new CreateUserBean(source);
            }

            @Override
            public CreateUserBean[] newArray(int size) {
                return new CreateUserBean[size];
            }
        };
    }

    /**
     * Latest reply under the comment. It has the comment's fields minus replyCount and lastReply,
     * so replies do not nest any further here.
     */
    public static class LastReplyBean implements Parcelable{

        private long idStr;  //最新回复id
        private long parentId;     //父评论（最新回复）的父评论（文章话题id）
        private long courseTypeId;  //课程id
        private String content;
        private CreateUserBeanX createUser;
        private String createTime;

        public LastReplyBean() {
        }

        public long getIdStr() {
            return idStr;
        }

        public void setIdStr(long idStr) {
            this.idStr = idStr;
        }

        public long getParentId() {
            return parentId;
        }

        public void setParentId(long parentId) {
            this.parentId = parentId;
        }

        public long getCourseTypeId() {
            return courseTypeId;
        }

        public void setCourseTypeId(long courseTypeId) {
            this.courseTypeId = courseTypeId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public CreateUserBeanX getCreateUser() {
            return createUser;
        }

        public void setCreateUser(CreateUserBeanX createUser) {
            this.createUser = createUser;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.idStr);
            dest.writeLong(this.parentId);
            dest.writeLong(this.courseTypeId);
            dest.writeString(this.content);
            // The author is written with writeParcelable, so the CreateUserBeanX class name is
            // stored and the matching read must use that class's loader.
            dest.writeParcelable(this.createUser, flags);
            dest.writeString(this.createTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads six values in write order. Swapping any of the three long reads would silently mix
         * idStr, parentId and courseTypeId, because all three are longs.
         */
        protected LastReplyBean(Parcel in) {
            this.idStr = in.readLong();
            this.parentId = in.readLong();
            this.courseTypeId = in.readLong();
            this.content = in.readString();
            this.createUser = in.readParcelable(CreateUserBeanX.class.getClassLoader());
            this.createTime = in.readString();
        }

        public static final Parcelable.Creator<LastReplyBean> CREATOR = new Parcelable.Creator<LastReplyBean>() {
            @Override
            public LastReplyBean createFromParcel(Parcel source) {
                return new LastReplyBean(source);
            }

            @Override
            public LastReplyBean[] newArray(int size) {
                return new LastReplyBean[size];
            }
        };

        /**
         * Has the same four fields and the same order as CreateUserBean but is a separate type.
         * Because writeParcelable records the class name, a parcel written from one cannot be read
         * back as the other.
         */
        public static class CreateUserBeanX implements Parcelable{

            private long idStr;//最新回复者id
            private String nickname;
            private String name;
            private String headImgUrl;

            public CreateUserBeanX() {
            }

            public long getIdStr() {
                return idStr;
            }

            public void setIdStr(long idStr) {
                this.idStr = idStr;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public void setHeadImgUrl(String headImgUrl) {
                this.headImgUrl = headImgUrl;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.idStr);
                dest.writeString(this.nickname);
                dest.writeString(this.name);
                dest.writeString(this.headImgUrl);
            }

            /**
             * Mirrors writeToParcel above; the three strings must be read in the order nickname,
             * name, headImgUrl.
             */
            protected CreateUserBeanX(Parcel in) {
                this.idStr = in.readLong();
                this.nickname = in.readString();
                this.name = in.readString();
                this.headImgUrl = in.readString();
            }

            public static final Parcelable.Creator<CreateUserBeanX> CREATOR = new Parcelable.Creator<CreateUserBeanX>() {
                @Override
                public CreateUserBeanX createFromParcel(Parcel source) {
                    return new CreateUserBeanX(source);
                }

                @Override
                public CreateUserBeanX[] newArray(int size) {
                    return new CreateUserBeanX[size];
                }
            };
        }
    }
}
