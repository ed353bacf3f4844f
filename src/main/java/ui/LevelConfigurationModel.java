/*
 * Keeps a two-column table of energies and the levels that share each energy. Column 0 holds an
 * energy label such as "hω3" and column 1 a comma-separated list of level numbers, and the two
 * lists are kept index-aligned. Edits, added rows and removed rows make the frame's
 * allowed-transitions and dipole-moments models update their rates, and the table is refreshed.
 * The data is stored in a comma format through save and read, and written in a tab-separated form
 * through saveExec. getGroups, getLevelsAsIntegers and isLevelsDegenerated reparse the level text
 * on every call.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

public class LevelConfigurationModel extends AbstractTableModel {

	/**
	 * Column headers; their count of two sets getColumnCount.
	 */
	private ArrayList<String> columnNames = new ArrayList<String>();
	/**
	 * energies and levels are parallel lists: table row k is energies[k] together with levels[k].
	 */
	private ArrayList<String> energies = new ArrayList<String>();
	private ArrayList<String> levels   = new ArrayList<String>();
	/**
	 * Rebuilt by every getGroups call, so the field only holds the last result.
	 */
	private Map<Integer, Set<Integer>> groups = new TreeMap<Integer, Set<Integer>>();
	/**
	 * Prefix set by save or read and joined directly to the file name, so a directory path needs
	 * its trailing separator.
	 */
	private String basePath = "";
	private GabyUIFrame frame = null;
	/**
	 * Default density, written as the first value both by saveConf and by saveExec.
	 */
	private Double resonantDipolesDensity = 5.65884e23;

	/**
	 * The given lists are copied into new lists, so later changes to the caller's lists do not
	 * reach the table.
	 */
	LevelConfigurationModel(GabyUIFrame frame, ArrayList<String> energy, ArrayList<String> level) { 
		this.frame = frame;
		columnNames.add("Energy");
		columnNames.add("Levels");
		energies.addAll(energy);
		levels.addAll(level);
		initalize();
	}
	
	private void initalize() {
		// nothing to initialize
	}

	
	public Double getResonantDipolesDensity() {
		return resonantDipolesDensity;
	}

	public void setResonantDipolesDensity(Double resonantDipolesDensity) {
		this.resonantDipolesDensity = resonantDipolesDensity;
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		return energies.size();
	}

	/**
	 * Columns other than 0 and 1 give null; a row at or past getRowCount makes the list lookup
	 * throw IndexOutOfBoundsException.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return energies.get(row);
		} else
		if (col == 1) {
			return levels.get(row);
		}
		return null;
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	/**
	 * Column type is read from the value in row 0, which is a String in both columns.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	/**
	 * Energy labels are fixed; only the level lists can be typed into.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return false;
		return true;
	}

	public void setValueAt(Object value, int row, int col) {

		// Rows past the end of the lists are ignored; a valid edit refreshes the cell and then
		// recomputes the rates in the two dependent models.
		if (row < energies.size()) {
			if (col == 0) {
				energies.set(row, (String)value);
			} else
			if (col == 1) {
				levels.set(row, (String)value);
			}
			fireTableCellUpdated(row, col);
			frame.getAllowedTransitionsModel().updateLongitudialTransverseRates();
			frame.getDipoleMomentsModel().updateLongitudialTransverseRates();
		}

	}
	
	public void addRow() {
		
		// Capacity rule: there can be at most one energy per level, using the frame's current
		// level count.
		if (energies.size() == frame.getNumberLevels()) {
			JOptionPaneColor.showMessageDialog(null, "Warning", "You cannot add more energies than the number of levels.");
			return;
		}
		
		// New label numbers continue from the row count: with two rows, the new row is "hω3" with
		// an empty level list.
		Integer count = energies.size() + 1;
		energies.add("h\u03c9"+count.toString());
		levels.add("");
		frame.getAllowedTransitionsModel().updateLongitudialTransverseRates();
		frame.getDipoleMomentsModel().updateLongitudialTransverseRates();
		fireTableDataChanged();
		
	}
	
	public void deleteRow(int row) {
		
		// Any row other than the last is left untouched, so removal only ever shortens the lists
		// from the end.
		if (row == energies.size() - 1) { // only the last row is deleted
			String energyName = energies.get(row);
			energies.remove(row);
			levels.remove(row);
			frame.getAllowedTransitionsModel().updateLongitudialTransverseRates();
			frame.getDipoleMomentsModel().updateLongitudialTransverseRates();
			fireTableDataChanged();
		}
	}
	
	public void deleteLastRow() {
				
		// Does nothing on an empty table; otherwise it does the same work as deleteRow on the last
		// index.
		if (energies.size() == 0) return;
		int row = energies.size() - 1;
		String energyName = energies.get(row);
		energies.remove(row);
		levels.remove(row);
		frame.getAllowedTransitionsModel().updateLongitudialTransverseRates();
		frame.getDipoleMomentsModel().updateLongitudialTransverseRates();
		fireTableDataChanged();
		
	}
	
	/**
	 * Writes the density line, then one line per energy. The first run of digits in the label
	 * gives an index, so "hω3" becomes "E03", and that index's levels follow as tab-separated
	 * tokens: levels "1,2" produce "E03\t1\t2".
	 */
	public void saveExec(PrintWriter outputStream, boolean includeComments) {
		if (includeComments) {
			outputStream.println("# ########### Level configuration ############");
		}
		String val = resonantDipolesDensity.toString();
		if (includeComments) val += "    # Resonant dipoles density ";
		outputStream.println(val);

		String pattern = "(\\d+)";        
		Pattern numberPattern = Pattern.compile(pattern); 
		// If the two lists differ in length, nothing is written after the density line.
		if (energies.size() != levels.size()) return;
		for (int k = 0; k < energies.size(); ++k) {
			String en = energies.get(k);
			String sIndex = "";
			Matcher m = numberPattern.matcher(en); 
			if (m.find()) {
				sIndex = m.group(0);
			}
			// Labels that contain no digits are skipped.
			if (sIndex.isEmpty()) continue;
			int index = Integer.parseInt(sIndex);
			String energy = "E"+String.format("%02d", index);
			String line = energy;
			// The levels row is chosen by the label's number minus one, not by k, so label "hω3"
			// reads levels row 2.
			String lev = levels.get(index-1);
			// An empty levels string still splits into one empty token, which leaves a trailing
			// tab.
			for (String token : lev.split(",")) {
				line += "\t" + token; 
			}
			if (includeComments) line += "    # levels for energy " + sIndex;
			outputStream.println(line);
		}
	  
	}
	
	/**
	 * basePath is set first because saveConf builds its path from it.
	 */
	public void save(String path) {
		this.basePath = path;
		saveConf(GabyUIFrame.levelConfigurationFile);
	}
	
	/**
	 * basePath is set first because readConf builds its path from it.
	 */
	public void read(String path) {
		this.basePath = path;
		readConf(GabyUIFrame.levelConfigurationFile);
	}

	/**
	 * Format: the first line is the density, then one line per row as "number,levels". For
	 * example, "hω3" with "1,2" gives "3,1,2", and a label without digits is written in full.
	 */
	private void saveConf(String fileName) {

		String pattern = "(\\d+)";        
		Pattern numberPattern = Pattern.compile(pattern); 		
		// No file is created when the two lists differ in length.
		if (energies.size() != levels.size()) return;
		String path = basePath + fileName;
		PrintWriter outputStream = null;
 		try {
 			outputStream = new PrintWriter(new FileWriter(path));
		} catch (IOException e1) {
			e1.printStackTrace();
			String msg = "Couldn't save the file ";
			msg += fileName;
			JOptionPaneColor.showMessageDialog(null, "File error", msg);
			return;
		}		

		try {
			
			outputStream.println(resonantDipolesDensity.toString());
			String line = null;
			for (int k = 0; k < energies.size(); ++k) {
				String en = energies.get(k);
				Matcher m = numberPattern.matcher(en); 
				if (m.find()) {
					en = m.group(0);
				}
		        String lev = levels.get(k);
		        line = en + "," + lev;
		        outputStream.println(line);
		        
			}
		} finally {
			// Closing in finally flushes the buffered lines even if a row throws.
			if (outputStream != null) outputStream.close();
		}

	}

	/**
	 * Reverses saveConf: the first line becomes the density, and each later line such as "3,1,2"
	 * becomes label "hω3" with levels "1,2".
	 */
	private void readConf(String fileName) {
		
		String path = basePath + fileName;
		
	    BufferedReader inputStream = null;
		try {
			try {
				inputStream = new BufferedReader(new FileReader(path));
				// The lists are replaced only after the file opens, so a missing file keeps the
				// current rows.
				energies = new ArrayList<String>();
				levels = new ArrayList<String>();
				String line = null;

		        line = inputStream.readLine();
		        // An empty file or a non-numeric first line makes parseDouble throw, and that
		        // exception propagates to the caller.
		        resonantDipolesDensity = Double.parseDouble(line);

				while ((line = inputStream.readLine()) != null) {
					String[] nums = line.split(",");
					String en = "h\u03c9"+nums[0];
					energies.add(en);
					StringBuffer buf = new StringBuffer();
					for (int k = 1; k < nums.length; ++k) {
						if (k > 1) buf.append(",");
						buf.append(nums[k]);
					}
					levels.add(buf.toString());
				}

			} catch (FileNotFoundException e) {
				String msg = "Couldn open the file ";
				msg += fileName;
				JOptionPaneColor.showMessageDialog(null, "File error", msg);
			} finally {
				if (inputStream != null) inputStream.close();
			}
		} catch (IOException e) {
			String msg = "Error in clsing the file ";
			msg += fileName;
			JOptionPaneColor.showMessageDialog(null, "File error", msg);
		}
		// Fires in every case, including after a failed open.
		fireTableDataChanged();		
	}
	
	/**
	 * New empty lists are swapped in, so lists previously obtained from getEnergies or getLevels
	 * are no longer tied to the table.
	 */
	public void clear() {
		energies = new ArrayList<String>();
		levels = new ArrayList<String>();
		fireTableDataChanged();
	}
	
	/**
	 * Maps each 0-based row index to the sorted level numbers of that energy and leaves out empty
	 * rows. For example, levels ["1,2", "", "3"] give {0=[1,2], 2=[3]}.
	 */
	public Map<Integer, Set<Integer>> getGroups() {
		
		groups = new TreeMap<Integer, Set<Integer>>();
		for (int k = 0; k < energies.size(); ++k) {
			Set<Integer> row = new TreeSet<Integer>();
			String level = levels.get(k);
			if (level.isEmpty()) continue;
			for (String lvl : level.split(",")) {
				// Tokens are parsed as they are, so a space or a non-number makes parseInt throw.
				Integer levelInt = Integer.parseInt(lvl);
				row.add(levelInt);
			}
			groups.put(k, row);
		}
		return groups;
		
	}

	public int getEnergyCount() {
		return energies.size();
	}
	
	/**
	 * Only shrinking has an effect: trailing rows are removed one at a time until the count
	 * matches. For example, 5 energies and 3 levels remove rows 4 and then 3, and a larger level
	 * count adds no rows.
	 */
	public void numberOfLevelsChangedTo(int numberOfLevels) {
		int currentLevels = energies.size();
		if (currentLevels > numberOfLevels) {
			for (int k = 0; k < currentLevels - numberOfLevels; ++k) {
				int row = energies.size() - 1;
				deleteRow(row);
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Returns the live list, so changes made through it bypass the table events.
	 */
	public ArrayList<String> getEnergies() {
		return energies;
	}

	public ArrayList<String> getLevels() {
		return levels;
	}
	
	/**
	 * Parses like getGroups but keeps every row in order. An empty row is marked by the single
	 * value -1, so indexes stay aligned with the energies.
	 */
	public ArrayList<Set<Integer>> getLevelsAsIntegers() {
		ArrayList<Set<Integer>> intLevels = new ArrayList<Set<Integer>>();

		for (String row : levels) {
			Set<Integer> levelNumbers = new HashSet<Integer>();
			if (!row.isEmpty()) {
				for (String lvl : row.split(",")) {
					levelNumbers.add(Integer.parseInt(lvl));
				}
			} else {
				levelNumbers.add(-1);
			}
			intLevels.add(levelNumbers);
		}
		
		return intLevels;
	}

	/**
	 * Two levels count as degenerate when any one energy row lists both: rows "1,2" and "3" make
	 * (1,2) true and (1,3) false. Passing the same level twice returns true whenever it appears in
	 * any row.
	 */
	public boolean isLevelsDegenerated(int level1, int level2) {

		ArrayList<Set<Integer>> lvls = getLevelsAsIntegers();
		for (Set<Integer> set : lvls) {
			boolean found1 = false;
			boolean found2 = false;
			for (Integer lvl : set) {
				// lvl is unboxed to int here, so the comparison is by value.
				if (lvl == level1) {
					found1 = true;
				}
				if (lvl == level2) {
					found2 = true;
				}
			}
			if (found1 == true && found2 == true) return true;
		}

		return false;
	}

}
