/*
 * Holds the result of one dipole-moment lookup by energy: the matched row index, that row's energy
 * value, its two level numbers and the dipole moment for that pair. Every field starts as null.
 */
package ui;

public class EnergySeparationData {
    private Integer index = null;
    private Double energy = null;
    private Integer levelI = null;
    private Integer levelJ = null;
    private Double dipoleMoment = null;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getEnergy() {
        return energy;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public Integer getLevelI() {
        return levelI;
    }

    public void setLevelI(Integer levelI) {
        this.levelI = levelI;
    }

    public Integer getLevelJ() {
        return levelJ;
    }

    public void setLevelJ(Integer levelJ) {
        this.levelJ = levelJ;
    }

    public Double getDipoleMoment() {
        return dipoleMoment;
    }

    public void setDipoleMoment(Double dipoleMoment) {
        this.dipoleMoment = dipoleMoment;
    }

    /**
     * True only when all five fields are set. A lookup that finds no row, or can't read both level
     * numbers, leaves some fields null.
     */
    public boolean isValid() {
        if (index!=null && energy!=null && levelI!=null && levelJ!=null && dipoleMoment!=null)
            return true;
        return false;
    }

}
