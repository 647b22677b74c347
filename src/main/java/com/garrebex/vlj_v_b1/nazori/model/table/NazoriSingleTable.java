/*
 * Serializable holder for one row's name and the file names of its image, stroke image, stroke
 * JSON, init JSON and sample image.
 */
package com.garrebex.vlj_v_b1.nazori.model.table;

import java.io.Serializable;

public class NazoriSingleTable implements Serializable {
    public String name;
    public String imageFileName;
    public String strokeImageFileName;
    public String strokeJsonFileName;
    public String initJsonFile;
    public String sampleImageFileName;

}
