package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The programs of the store home, current and past.
 */
public class ProgramList extends BaseModel {
    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }
}
