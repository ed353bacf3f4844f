/*
 * Keeps four parallel lists as the rows of an editable Swing table, with index k in each list
 * forming row k. Every mutation keeps the lists the same length and fires a table event. save and
 * read store each list as its own line-per-row UTF-8 file under a base path, with ω written as '@'
 * on disk and turned back on read. saveExec writes a tab-separated export with E-codes and numeric
 * unit codes. getDipoleMoment picks the row whose value is nearest a given energy, reads its two
 * level numbers, and takes the dipole moment for that pair from the frame's DipoleMomentsModel.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

// Table of energy separations: delta, level pair, value and unit
public class EnergySeparationModel extends AbstractTableModel {

    private ArrayList<String> columnNames = new ArrayList<String>();
    /**
     * Delta label of each row (column 0).
     */
    private ArrayList<String> deltas = new ArrayList<String>();
    /**
     * Level-pair text such as "hω1-hω2" (column 1); the same index in energyValues and units
     * belongs to the same row.
     */
    private ArrayList<String> energies = new ArrayList<String>();
    private ArrayList<Double> energyValues = new ArrayList<Double>();
    private ArrayList<String> units = new ArrayList<String>();
    /**
     * Only reset by clear in this class.
     */
    private Set<PairSets> AllowedTrans = new HashSet<PairSets>();
    /**
     * Put directly in front of each file name with no separator added, so a directory path needs
     * its trailing separator.
     */
    private String basePath = "";
    private GabyUIFrame frame = null;

    /**
     * Scales each row's value by its unit: meV is divided by 1000 and μeV by 1000000, and other
     * units stay as they are, so 5 meV gives 0.005. If two rows share a level-pair name, the later
     * row's value wins.
     */
    public Map<String,Double> getEnergies() {
        Map<String,Double> map = new HashMap<String,Double>();

        for (int k=0; k<energies.size(); k++) {
            String energyName = energies.get(k);
            Double value = energyValues.get(k);
            String unit = units.get(k);
            if (unit.equals("meV")) {
                value = value/1000.0;
            } else{
                if (unit.equals("\u03BCeV"))
                    value = value/1000000.0;
            }
            map.put(energyName, value);
        }

        return(map);
    }

    /**
     * Copies the given lists, which must all be the same length, because rows are read by index
     * across all four.
     */
    EnergySeparationModel(GabyUIFrame frame, ArrayList<String> delta, ArrayList<String> energy, ArrayList<Double> energyValue, ArrayList<String> unit) {
        this.frame = frame;
        columnNames.add("\u0394");
        columnNames.add("Energy");
        columnNames.add("Value");
        columnNames.add("Unit");
        deltas.addAll(delta);
        energies.addAll(energy);
        energyValues.addAll(energyValue);
        units.addAll(unit);
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }
    @Override
    public int getRowCount() {
        return energies.size();
    }

    @Override
    public Object getValueAt(int row, int col) {

        if (col==0) return deltas.get(row);
        if (col==1) return energies.get(row);
        if (col==2) return energyValues.get(row);
        if (col==3) return units.get(row);
        return null;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames.get(col);
    }

    /**
     * Takes the class from row 0, so the table needs at least one row when this is asked.
     */
    @Override
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        // A row beyond the list size is ignored, and no event fires.
        if (row<energies.size()) {
            if (col==0) {
                deltas.set(row,  (String)value);
            } else{
                // The level-pair text must split on '-' into two parts, each with a two-character
                // prefix and then a level number in 1..numberLevels. With 3 levels, "hω1-hω3" is
                // stored and "hω1-hω4" brings up a dialog and leaves the row unchanged.
                if (col==1) {
                    int numberLevels = frame.getNumberLevels();
                    String val = (String)value;
                    String[] tokens = val.split("-");
                    if (tokens.length!=2) {
                        JOptionPane.showMessageDialog(frame, "Wrong data format");
                        return;
                    }
                    try {
                        int num = Integer.parseInt(tokens[0].substring(2));
                        if (num>numberLevels || num<1) {
                            JOptionPane.showMessageDialog(frame, "Wrong data format");
                            return;
                        }
                        num = Integer.parseInt(tokens[1].substring(2));
                        if (num>numberLevels || num<1) {
                            JOptionPane.showMessageDialog(frame, "Wrong data format");
                            return;
                        }
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(frame, "Wrong data format");
                        return;
                    }
                    energies.set(row, (String)value);
                } else {
                    if (col==2) {
                        energyValues.set(row, (Double)value);
                    } else {
                        if (col==3)
                            units.set(row, (String)value);
                    }
                }  
            }
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * A new row gets the "hω-hω" placeholder with no numbers; setNumberEnergyLevels skips that
     * exact text instead of deleting it.
     */
    public void addRow() {

        deltas.add("");
        energies.add("h\u03C9-h\u03C9");
        energyValues.add(0.0);
        units.add("meV");
        fireTableDataChanged();
    }

    /**
     * An index at or past the size is ignored; all four lists lose the same index so they stay in
     * step.
     */
    public void deleteRow(int row) {

        if (row < energies.size()) {
            deltas.remove(row);
            energies.remove(row);
            energyValues.remove(row);
            units.remove(row);
            fireTableDataChanged();
        }
    }

    /**
     * Writes four files, one line per row in row order. Level-pair text has each ω replaced by
     * '@', so "hω1-hω2" is saved as "h@1-h@2".
     */
    public void save(String path) {

        basePath = path;
        save(GabyUIFrame.deltasFile, deltas);
        // omega is stored as '@' in the file
        ArrayList<String> newEnergies = new ArrayList<String>();
        for (String line: energies) {
            String newLine = "";
            int length = line.length();
            for (int k=0; k<length; k++) {
                char ch = line.charAt(k);
                if (ch!='\u03C9') {
                    newLine += ch;
                } else {
                    newLine += "@";
                }
            }
            newEnergies.add(newLine);
        }
        save(GabyUIFrame.energiesFile, newEnergies);
        save(GabyUIFrame.energyValuesFile, energyValues);
        save(GabyUIFrame.unitsFile, units);
    }

    /**
     * Unit codes: eV is 0, meV is 1, anything else is 2. Each level pair becomes "E" plus the
     * first digit run on each side of '-', padded to two digits, so "hω1-hω12" gives "E0112". A
     * side with no digits adds nothing. Each line is name, value and unit code separated by tabs.
     */
    public void saveExec(PrintWriter outputStream, boolean includeComments) {

        ArrayList<Integer> iUnits = new ArrayList<Integer>();
        for (String unit: units) {
            if (unit.equals("eV")) {
                iUnits.add(0);
            } else {
                if (unit.equals("meV"))
                    iUnits.add(1);
                else
                    iUnits.add(2);
            }
        }
        ArrayList<String> energiesE = new ArrayList<String>();
        for (String name: energies) {
            String sNum = "E";
            String[] tokens = name.split("-");
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(tokens[0]);
            if (m.find()) {
                String str = m.group();
                Integer num = Integer.parseInt(str);
                sNum += String.format("%02d", num);
            }
            m = p.matcher(tokens[1]);
            if (m.find()) {
                String str = m.group();
                Integer num = Integer.parseInt(str);
                sNum += String.format("%02d", num);
            }
            energiesE.add(sNum);
        }
        if (includeComments)
            outputStream.println("# ########### Energy separation ############");
        // Values are written as stored, with no unit conversion; the unit code carries the scale.
        for (int k=0; k<energies.size(); k++) {
            String name = energiesE.get(k);
            Double value = energyValues.get(k);
            Integer unit = iUnits.get(k);
            String line = name + "\t" + value + "\t" + unit.toString();
            if (includeComments)
                line += "    # energy, value, unit";
            outputStream.println(line);
        }
    }
    
    /**
     * Clears all rows first, then appends each file in turn. Rows line up only if the four files
     * have matching line counts and order.
     */
    public void read(String path) {

        basePath = path;
        clear();
        read(GabyUIFrame.deltasFile, deltas);

        // '@' in the file stands for omega
        ArrayList<String> newEnergies = new ArrayList<String>();
        read(GabyUIFrame.energiesFile, newEnergies);
        energies.clear();
        // Turns each '@' back into ω, the reverse of save.
        for (String line: newEnergies) {
            String newLine = "";
            int length = line.length();
            for (int k=0; k<length; k++) {
                char ch = line.charAt(k);
                if (ch!='@') {
                    newLine += ch;
                } else {
                    newLine += "\u03C9";
                }
            }
            energies.add(newLine);
        }

        read(GabyUIFrame.energyValuesFile, energyValues);
        read(GabyUIFrame.unitsFile, units);
    }

    /**
     * Prints each element's toString on its own line to a writer the caller supplies, and does not
     * close it.
     */
    private<T> void save(PrintWriter outputStream, List<T> array) {

        for (int k=0; k<array.size(); k++) {
            T value = array.get(k);
            outputStream.println(value.toString());
        }
    }

    /**
     * Writes UTF-8. If the file can't be opened, a dialog names the file and the list is not
     * written; the stream is closed either way.
     */
    private<T> void save(String fileName, List<T> array) {

        String path = basePath + fileName;

        PrintWriter outputStream = null;
        try {
            outputStream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
            for (int k=0; k<array.size(); k++) {
                T value = array.get(k);
                outputStream.println(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = "Couldn't save the file ";
            msg += fileName;
            JOptionPane.showMessageDialog(frame, msg,
                    "File error",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Appends each line of the file to the given list. A missing file shows a dialog and adds
     * nothing. A table event fires after every file, so read() fires one per file.
     */
    private<T> void read(String fileName, List<T> array) {

        String path = basePath + fileName;

        BufferedReader inputStream = null;
        T value;
        try {
            String line;

            try {
                inputStream = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));

                while ((line = inputStream.readLine()) != null) {
                    // Lines become Doubles only when the name is literally "energyValues.txt";
                    // every other file is stored as strings, so energyValuesFile must carry that
                    // exact name.
                    if (fileName.equals("energyValues.txt")) {
                        Double dblValue = Double.parseDouble(line);
                        value = (T)dblValue;
                        array.add(value);
                    } else {
                        value = (T)line;
                        array.add(value);
                    }
                }
            } catch (FileNotFoundException e) {
                String msg = "Couldn open the file ";
                msg += fileName;
                JOptionPane.showMessageDialog(frame, msg,
                        "File error",
                        JOptionPane.ERROR_MESSAGE);

            } finally {
                if (inputStream != null)
                    inputStream.close();
            }
        } catch (IOException e) {
            String msg = "Error in clsing the file ";
            msg += fileName;
            JOptionPane.showMessageDialog(frame, msg,
                    "File error",
                    JOptionPane.ERROR_MESSAGE);
        }

        fireTableDataChanged();
    }

    /**
     * Puts in new empty lists instead of clearing the old ones, so a list passed in earlier is not
     * emptied.
     */
    public void clear() {

        deltas = new ArrayList<String>();
        energies = new ArrayList<String>();
        energyValues = new ArrayList<Double>();
        units = new ArrayList<String>();
        AllowedTrans = new HashSet<PairSets>();

        fireTableDataChanged();
    }

    /**
     * Removes every row whose level pair falls outside 1..numberLevels or doesn't split into two
     * parts. Dropping to 2 levels removes "hω1-hω3" but keeps "hω1-hω2".
     */
    public void setNumberEnergyLevels(Integer numberLevels) {
        ArrayList<Integer> toDelete = new ArrayList<Integer>();
        
        for (int k=0; k<energies.size(); k++) {
            String val = energies.get(k);
            if (val.equals("h\u03C9-h\u03C9")) continue; // a new row, its levels not chosen yet
            String[] tokens = val.split("-");
            if (tokens.length!=2) {
                toDelete.add(k);
            } else {
                int num = Integer.parseInt(tokens[0].substring(2));
                if (num>numberLevels || num<1) {
                    toDelete.add(k);
                } else {
                    num = Integer.parseInt(tokens[1].substring(2));
                    if (num>numberLevels || num<1) {
                        toDelete.add(k);
                    }
                }
            }
        }
        // Deletes from the highest collected index down, so each removal doesn't shift the indices
        // still waiting to be removed.
        int size = toDelete.size()-1;
        for (int k=size; k>=0; k--) {
            int index = toDelete.get(k);
            deltas.remove(index);
            energies.remove(index);
            energyValues.remove(index);
            units.remove(index);
        }
        fireTableDataChanged();
    }

    /**
     * A linear scan over raw stored values, with no unit conversion. It keeps the first row with
     * the smallest absolute difference, so ties go to the earlier row, and it returns -1 when
     * there are no rows.
     */
    private Integer findClosestEnergy(Double energy) {
        Integer index = -1;
        Double diff = 0d;
        Double currentEnergy = 0d;

        for (int k=0; k<energyValues.size(); k++) {
            currentEnergy = energyValues.get(k);
            if (k==0) {
                diff = Math.abs(energy-currentEnergy);
                index = k;
            } else {
                Double currentDiff = Math.abs(energy - currentEnergy);
                if (currentDiff<diff) {
                    diff =  currentDiff;
                    index = k;
                }
            }
        }
        return(index);
    }

    /**
     * On no rows, or a level pair without a number on either side, it returns the partly filled
     * data, which isValid then reports as false.
     */
    public EnergySeparationData getDipoleMoment(Double energy) {
        EnergySeparationData energySeparationData = new EnergySeparationData();

        Integer index = findClosestEnergy(energy);
        if (index==-1)
            return(energySeparationData);
        energySeparationData.setIndex(index);
        energySeparationData.setEnergy(energyValues.get(index));

        Integer levelI = null;
        Integer levelJ = null;
        String energyLevelsStr = energies.get(index);
        String[] tokens = energyLevelsStr.split("-");
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(tokens[0]);
        if (m.find()) {
            String str = m.group();
            levelI = Integer.parseInt(str);
        }
        m = p.matcher(tokens[1]);
        if (m.find()) {
            String str = m.group();
            levelJ = Integer.parseInt(str);
        }
        if (levelI==null || levelJ==null)
            return(energySeparationData);

        energySeparationData.setLevelI(levelI);
        energySeparationData.setLevelJ(levelJ);

        DipoleMomentsModel dipoleMomentsModel = frame.getDipoleMomentsModel();
        // The level numbers are used directly as row and column in the dipole model, where index 0
        // is the header row or column, so level n sits at index n.
        Double dipoleMoment = (Double)dipoleMomentsModel.getValueAt(levelI, levelJ);
        energySeparationData.setDipoleMoment(dipoleMoment);

        return(energySeparationData);
    }

    /**
     * An out-of-range index gives an empty string instead of throwing.
     */
    public String getEnergyAt(int index) {
        if (index<energies.size() && index>=0)
            return(energies.get(index));
        return(new String());
    }
}
