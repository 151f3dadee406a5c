package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A class of a school. The comments say what each value is.
 */
public class Course implements Serializable {
    private static final String[] GRADE_NAMES = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** Class id. */
    private int termId;
    /** Class number within the grade. */
    private int courseNo;
    /** Grade, 1 to 9. */
    private int classId;
    /** Classes of the same grade and number before this one. */
    private int period;
    /** Students in the class. */
    private int week;
    /** Head teacher's name. */
    private String teacherName;
    /** School id. */
    private int grade;
    /** School name. */
    private String title;
    /** Code students join the class with. */
    private String note;
    /** Date the class was set up. */
    private String subject;

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The class label, e.g. "三年级2班".
     */
    public String getLabel() {
        return label(classId, courseNo);
    }

    static String label(int grade, int classNo) {
        String gradeName = grade >= 1 && grade <= GRADE_NAMES.length ? GRADE_NAMES[grade - 1] : String.valueOf(grade);
        return gradeName + "年级" + classNo + "班";
    }
}
