package com.calrorex.skill;

/**
 * One directive that a skill declares: the path that it answers.
 */
public class SkillDirective {

    private final String mPath;

    public SkillDirective(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return "SkillDirective{path='" + mPath + "'}";
    }
}
