/*
 * Holds an editable matrix of longitudinal relaxation rates between levels, padded by initalize to
 * MAX_NUMBER_LEVELS square. The table shows an extra row 0 and column 0 that read 0.0, so cell (r,
 * c) maps to data[r-1][c-1]. Whether a cell can be edited depends on the active level count and on
 * the frame's allowed-transitions and level-configuration models. saveConf and readConf store the
 * whole matrix plus the scale-factor combo index in a comma file. saveExec writes only the
 * top-left block for the active levels, using markers for the diagonal and for forbidden pairs.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class LongitudialRelaxationRatesModel extends AbstractTableModel {

	private ArrayList<String> columnNames = new ArrayList<String>();
	private ArrayList<ArrayList<Double>> data = new ArrayList<ArrayList<Double>>();
	/**
	 * Active level count; it limits editing and is reset by clear.
	 */
	private Integer numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
	private String basePath = "";
	private GabyUIFrame frame = null;

	public LongitudialRelaxationRatesModel(GabyUIFrame frame, ArrayList<ArrayList<Double>> data) { 
		this.frame = frame;
		// The inner row lists are shared with the caller, and initalize pads them in place.
		this.data.addAll(data);
		
		// Headers run from "0" to MAX_NUMBER_LEVELS, one more than the level count, to make room
		// for column 0.
		for (int k = 0; k < GabyUIFrame.MAX_NUMBER_LEVELS+1; ++k) {
			columnNames.add(new Integer(k).toString());
		}
		initalize();
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		// One extra row for header row 0.
		return data.size() + 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		
		if (row == 0) return 0.0;
		if (col == 0) return 0.0;
		// The bounds check uses the number of data rows for both indexes, so it relies on the
		// matrix being square.
		if (row < data.size() + 1 && col < data.size() + 1) {
			ArrayList<Double> line = data.get(row - 1);
			return line.get(col - 1);
		}
		return null;
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	/**
	 * A cell is editable only off the diagonal, inside the active block, and when the pair is an
	 * allowed transition or the two levels share an energy. With 3 levels, (2,3) can be editable
	 * but (4,1) and (2,2) never are; without a frame no cell is editable.
	 */
	public boolean isCellEditable(int row, int col) {
		if (row == 0 || col == 0) return false;
		if (row == col) return false;
		if (row < numberLevels + 1 &&
			col < numberLevels + 1
		   ) {
			if (frame != null) {
				AllowedTransitionsModel allowedTransitionsModel = frame.getAllowedTransitionsModel();
				if (allowedTransitionsModel.allowedTransitionBetweenLevels(row, col) ||
				    frame.getLevelConfigrationModel().isLevelsDegenerated(row, col)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public void setValueAt(Object value, int row, int col) {
		if (row > 0 &&
			col > 0
		   ) {
			ArrayList<Double> theRow = data.get(row - 1);
			// A null (empty) value is stored only for degenerate pairs; otherwise an error is
			// shown and the old value stays, though the cell-update event still fires.
			if (value == null) {
				if (frame.getLevelConfigrationModel().isLevelsDegenerated(row, col)) {
					theRow.set(col - 1, (Double) value);
				} else {
					JOptionPaneColor.showMessageDialog(null, "Input error", "The value cannot be an empty string");
				}
			} else {
				theRow.set(col - 1, (Double) value);
			}
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * Pads a square input of n rows to MAX_NUMBER_LEVELS square: each existing row gains MAX-n
	 * zeros, and MAX-n all-zero rows are appended. If MAX were 4, rows [a,b] and [c,d] become
	 * [a,b,0,0] and [c,d,0,0] plus two zero rows; with empty data it builds a full zero matrix.
	 */
	private void initalize() {
		int rows = data.size();
		int diffRow = GabyUIFrame.MAX_NUMBER_LEVELS - rows;
		for (int r = 0; r < rows; ++r) {
			ArrayList<Double> row = data.get(r);
			for (int c = 0; c < diffRow; ++c) {
				row.add(0.0);
			}
		}
		for (int r = 0; r < diffRow; ++r) {
			ArrayList<Double> row = new ArrayList<Double>();
			for (int c = 0; c < GabyUIFrame.MAX_NUMBER_LEVELS; ++c) {
				row.add(0.0);
			}
			data.add(row);
		}
	}

	public void setNumberLevels(Integer numberLevels) {
		this.numberLevels = numberLevels;
	}

	/**
	 * Writes each non-null value back through setValueAt, so every data cell fires its own update
	 * event. Row 0 and column 0 are skipped by setValueAt's guard, and null cells are skipped
	 * here, so no error dialog appears.
	 */
	public void forceRedrowAllCells() {
		for (int row = 0; row < GabyUIFrame.MAX_NUMBER_LEVELS+1; ++row) {
			for (int col = 0; col < GabyUIFrame.MAX_NUMBER_LEVELS+1; ++col) {
				Object value = getValueAt(row, col);
				if (value != null) {
					setValueAt(value, row, col);
				}
			}
		}
	}
	
	public void save(String path) {
		this.basePath = path;
		saveConf(GabyUIFrame.longitudialRelaxationFile);
	}

	/**
	 * Writes the scale factor chosen by the combo index, where index 0 gives "1.0e-3" and each
	 * next index is three orders smaller. It then writes one tab-separated line per row, up to the
	 * active level count, each cut after numberOfLevels values.
	 */
	public void saveExec(PrintWriter outputStream, boolean includeComments) {
		if (includeComments) {
			outputStream.println("# ########### Longitudial relaxation rates ############");
		}
		int numberOfLevels = frame.getNumberLevels();
		AllowedTransitionsModel allowedTransitionsModel = frame.getAllowedTransitionsModel();
		JComboBox scaleFactor = frame.getLongitudialScaleFactor();
		// The index must be between 0 and 4 to match the five scale strings, or the list lookup
		// throws.
		Integer selection = scaleFactor.getSelectedIndex();
		ArrayList<String> scale = new ArrayList<String>();
		scale.add("1.0e-3");
		scale.add("1.0e-6");
		scale.add("1.0e-9");
		scale.add("1.0e-12");
		scale.add("1.0e-15");
		String lineOne = scale.get(selection);
		if (includeComments) lineOne += "    # scale factor";
		outputStream.println(lineOne);
		int m = 0, n = 0;
		for (ArrayList<Double> array : data) {
			++m;
			n = 0;
	        StringBuffer line = new StringBuffer();
	        boolean first = true;
	        for (Double value : array) {
	        	++n;
	        	if (first == false) {
	            	line.append("\t");
	        	} else 
	        		first = false;
	        	// Diagonal cells are written as "0"; off-diagonal cells look up the
	        	// allowed-transitions table at the same 1-based (m, n).
	        	if (m != n) {
		        	Boolean allowed = (Boolean) allowedTransitionsModel.getValueAt(m, n);
		        	// When that table gives null, only the separator is written for the cell.
		        	if (allowed != null) {
			        	// A forbidden, non-degenerate pair is written as 10E100 whatever is
			        	// stored, so a stored 0.5 still outputs 10E100. Allowed or degenerate
			        	// pairs write their value, or 10E100 when it is null.
			        	if (allowed == false) {
			        		if (frame.getLevelConfigrationModel().isLevelsDegenerated(m, n) == false) {
			        			line.append("10E100");
			        		} else {
			        			if (value == null) {
			        				line.append("10E100");
			        			} else {
			        				line.append(value.toString());
			        			}
			        		}
			        	} else {
			        		line.append(value == null ? "10E100" : value.toString());
			        	}
		        	}
	        	} else {
	        		line.append("0");
	        	}
	        	// m and n are 1-based, so breaking at n == numberOfLevels keeps exactly the active
	        	// block.
	        	if (n == numberOfLevels) break;
	        }
	        if (includeComments) {
	        	line.append("    # ");
	        	// The trailing comment lists the (row, column) pairs written on this line, such as
	        	// "(2,1)(2,2)(2,3)" for row 2 of three levels.
	        	for (int k = 0; k < n; ++k) {
	        		line.append("("+Integer.toString(m)+","+Integer.toString(k+1)+")");
	        	}
	        }
	        outputStream.println(line.toString());
	        if (m == numberOfLevels) break;
		}
	  
	}
	
	public void read(String path) {
		this.basePath = path;
		readConf(GabyUIFrame.longitudialRelaxationFile);
	}

	/**
	 * The first line is the scale combo's index; then every stored row is written in full,
	 * comma-separated, with "null" for empty cells.
	 */
	private void saveConf(String fileName) {

		String path = basePath + fileName;
		PrintWriter outputStream = null;
 		try {
 			outputStream = new PrintWriter(new FileWriter(path));
		} catch (IOException e1) {
			e1.printStackTrace();
			String msg = "Couldn't save the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
			return;
		}		

		try {
			
			JComboBox scaleFactor = frame.getLongitudialScaleFactor();
			Integer selection = scaleFactor.getSelectedIndex();
			outputStream.println(selection.toString());

			for (ArrayList<Double> array : data) {
		        StringBuffer line = new StringBuffer();
		        boolean first = true;
		        for (Double value : array) {
		        	if (first == false) {
		            	line.append(",");
		        	} else 
		        		first = false;
		        	if (value == null) {
			            line.append("null");
		        	} else {
			            line.append(value.toString());
		        	}
		        }
		        outputStream.println(line.toString());
			}
		} finally {
			if (outputStream != null) outputStream.close();
		}

	}

	private void readConf(String fileName) {
		
		String path = basePath + fileName;
		
	    BufferedReader inputStream = null;
		try {
			try {
				inputStream = new BufferedReader(new FileReader(path));
				// Data is replaced only after the file opens, so a missing file keeps the current
				// matrix; rows read in are used as written and are not padded by initalize.
				data = new ArrayList<ArrayList<Double>>();
				String line = null;
				line = inputStream.readLine();
				if (line != null) {
					JComboBox scaleFactor = frame.getLongitudialScaleFactor();
					// The stored index is applied to the combo; a non-numeric line makes parseInt
					// throw to the caller.
					int selection = Integer.parseInt(line);
					scaleFactor.setSelectedIndex(selection);
				}
				while ((line = inputStream.readLine()) != null) {
					String[] nums = line.split(",");
					ArrayList<Double> row = new ArrayList<Double>();
					for (String value : nums) {
						// The literal "null" written by saveConf restores an empty cell.
						if (value.equals("null")) {
							row.add(null);
						} else {
							row.add(Double.parseDouble(value));
						}
					}
					data.add(row);
				}

			} catch (FileNotFoundException e) {
				String msg = "Couldn open the file ";
				msg += fileName;
				JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
			} finally {
				if (inputStream != null) inputStream.close();
			}
		} catch (IOException e) {
			String msg = "Error in clsing the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
		}
		fireTableDataChanged();		
	}
	
	/**
	 * Resets to the minimum level count and a full zero matrix, since initalize on empty data adds
	 * MAX_NUMBER_LEVELS zero rows.
	 */
	public void clear() {
		numberLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
		data = new ArrayList<ArrayList<Double>>();
		initalize();
		fireTableDataChanged();
	}

}
