/*
 * Describes an installed skill as a ComponentInfo plus a background flag, a category and a list of
 * directives. Only the inherited fields and the background flag are written to and read from a
 * Parcel. Category, directives and mutability are set only by the Builder, so an instance rebuilt
 * from a Parcel has a null category, a null directive list and is not mutable. makeImmutable wraps
 * the directive list once, on instances that came from the Builder.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorex.component.ComponentInfo;

import java.util.Collections;
import java.util.List;

/**
 * 技能概要
 */
public class SkillInfo extends ComponentInfo implements Parcelable {

    /**
     * Lets Android rebuild SkillInfo objects from a Parcel by way of the Parcel constructor.
     */
    public static final Creator<SkillInfo> CREATOR = new Creator<SkillInfo>() {

        @Override
        public SkillInfo createFromParcel(Parcel in) {
            return new SkillInfo(in);
        }

        @Override
        public SkillInfo[] newArray(int size) {
            return new SkillInfo[size];
        }
    };

    private boolean background;
    private transient String category;
    private transient List<SkillDirective> directiveList;
    private transient boolean mutable;

    protected SkillInfo(Parcel in) {
        super(in);
        // Reads the single byte that writeToParcel appends after the superclass fields, so the two
        // methods must keep the same order; any nonzero byte means true.
        background = 0 != in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, in the position the Parcel constructor reads it
        // from.
        dest.writeByte((byte) (background ? 1 : 0));
    }

    private SkillInfo(String name, String packageName, String className) {
        super(name, packageName, className);
    }

    private SkillInfo(ComponentInfo.Builder<?> builder) {
        super(builder);
    }

    public List<SkillDirective> getDirectiveList() {
        return directiveList;
    }

    /**
     * 是否是后台技能？
     *
     * @return true，如果该技能是一个后台技能
     */
    public boolean isBackground() {
        return background;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Only Builder-made instances start mutable, so this wraps their list once and later calls do
     * nothing; the wrapper is a view, so changes made through the list passed to the Builder still
     * show through it.
     */
    public void makeImmutable() {
        if (mutable) {
            directiveList = Collections.unmodifiableList(directiveList);
            mutable = false;
        }
    }

    @Override
    public String toString() {
        return "SkillInfo{" +
                "name='" + getName() + '\'' +
                ", category='" + getCategory() + '\'' +
                ", packageName='" + getPackageName() + '\'' +
                ", className='" + getClassName() + '\'' +
                ", background='" + background + '\'' +
                ", isSystemPackage=" + isSystemPackage() +
                ", label=" + getLabel() +
                ", description=" + getDescription() +
                ", iconRes=" + getIconResource() +
                ", directiveList=" + directiveList +
                '}';
    }

    public static class Builder extends ComponentInfo.Builder<Builder> {

        private String category;
        private boolean background;
        private List<SkillDirective> directiveList;

        public Builder(String name, String packageName, String className) {
            super(name, packageName, className);
        }

        /**
         * 设置技能的分类
         *
         * @param category 分类名称
         * @return {@link Builder} 本身
         */
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setBackground(boolean background) {
            this.background = background;
            return this;
        }

        public Builder setDirectiveList(List<SkillDirective> directiveList) {
            this.directiveList = directiveList;
            return this;
        }

        @Override
        public SkillInfo build() {
            SkillInfo info = new SkillInfo(this);
            info.directiveList = directiveList;
            // Marks the instance mutable so that a later makeImmutable call will wrap the
            // directive list.
            info.mutable = true;
            info.background = background;
            // A null or empty category is stored as "default"; for example, setCategory("") yields
            // "default".
            info.category = TextUtils.isEmpty(category) ? "default" : category;
            return info;
        }
    }
}
