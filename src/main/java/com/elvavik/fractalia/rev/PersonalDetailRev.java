/*
 * Result subclass carrying a single PersonalDetail object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.PersonalDetail;

public class PersonalDetailRev extends Result {

    private PersonalDetail data;

    public PersonalDetail getData() {
        return data;
    }

    public void setData(PersonalDetail data) {
        this.data = data;
    }
}
