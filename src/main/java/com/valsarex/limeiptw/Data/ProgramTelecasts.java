package com.valsarex.limeiptw.Data;

import java.util.ArrayList;

public class ProgramTelecasts {
    private ArrayList<Telecast> programmTelecasts = new ArrayList<>();

    /**
     * Stores the caller's list itself rather than a copy. Later edits to that list show through
     * get().
     */
    synchronized void setProgrammTelecasts(ArrayList<Telecast> programmTelecasts) {
        this.programmTelecasts = programmTelecasts;
    }

    ProgramTelecasts() {}

    /**
     * Получить передачу по индексу
     * @param index индекс получаемой передачи
     * @return найденная передача
     */
    public synchronized Telecast get(int index) {
        return programmTelecasts.get(index);
    }

    public int size() {
        return programmTelecasts.size();
    }
}
