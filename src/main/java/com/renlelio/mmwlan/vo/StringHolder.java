/*
 * Holds five independent, unlabelled string slots, so a caller can pass or return several strings
 * in one object. Each field starts as null. The class is final, so it cannot be subclassed and its
 * accessors cannot be overridden.
 */
package com.renlelio.mmwlan.vo;

public final class StringHolder {
    
private String first;
    
private String second;
    
private String third;
    
private String fourth;
    
private String fifth;

    public final String getFirst() {
        return first;
    }
    
    public final void setFirst(String first) {
        this.first = first;
    }
    
    public final String getSecond() {
        return second;
    }
    
    public final void setSecond(String second) {
        this.second = second;
    }
    
    public final String getThird() {
        return third;
    }
    
    public final void setThird(String third) {
        this.third = third;
    }
    
    public final String getFourth() {
        return fourth;
    }
    
    public final void setFourth(String fourth) {
        this.fourth = fourth;
    }
    
    public final String getFifth() {
        return fifth;
    }
    
    public final void setFifth(String fifth) {
        this.fifth = fifth;
    }

}
