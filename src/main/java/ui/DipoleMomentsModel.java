/*
 * Stores dipole moments as a square N-by-N list of rows and shows them as an (N+1)-by-(N+1) table
 * whose first row and column are fixed zeros, so table cell (r,c) maps to data[r-1][c-1]. Edits
 * are mirrored across the diagonal. Each edit rebuilds the set of distinct moments and forces the
 * frame's longitudinal and transverse rate models to redraw. read and save move the matrix to and
 * from a comma-separated file, and saveExec writes it tab-separated with a zero diagonal.
 * updateLongitudialTransverseRates takes the level count from the frame's level configuration
 * model.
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
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This class implements the model containing the dipole moments.
 */
public class DipoleMomentsModel extends AbstractTableModel {
	private ArrayList<String> columnNames = new ArrayList<>();
	/**
	 * Outer index is the table row minus one, inner index the table column minus one.
	 */
	private ArrayList<ArrayList<Double>> data = new ArrayList<>();
	private Integer numberEnergyLevels = null;
	/**
	 * Distinct values found in data, refilled by buildDipoleMoments.
	 */
	private Set<Double> dipoleMoments = new HashSet<>();

	private String basePath = "";
	private GabyUIFrame frame = null;

	public DipoleMomentsModel(GabyUIFrame frame,
			ArrayList<ArrayList<Double>> data, Integer numberEnergyLevels) {
		this.frame = frame;

		// Copies only the outer list; the inner row lists are shared with the caller.
		this.data.addAll(data);
		this.numberEnergyLevels = numberEnergyLevels;
		// One name per table column, including the zero column. For N = 2 the names are hω1, hω2
		// and hω3.
		for (int k = 0; k < numberEnergyLevels + 1; k++) {
			columnNames.add(new String("hω" + Integer.toString(k + 1)));
		}

	}

	public DipoleMomentsModel(GabyUIFrame frame, Integer numberEnergyLevels) {
		this.frame = frame;

		this.numberEnergyLevels = numberEnergyLevels;

		columnNames = new ArrayList<>();
		for (int k = 0; k < numberEnergyLevels + 1; k++) {
			columnNames.add(new String("hω" + Integer.toString(k + 1)));
		}

		this.data.clear();

		// Builds N rows of N zeros.
		for (int k = 0; k < numberEnergyLevels; k++) {
			ArrayList<Double> row = new ArrayList<Double>();
			this.data.add(row);
			for (int c = 0; c < numberEnergyLevels; c++) {
				row.add(new Double(0));
			}
		}

		fireTableStructureChanged();
	}

	public Integer getNumberEnergyLevels() {
		return numberEnergyLevels;
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		// One extra row for the fixed zero row.
		return data.size() + 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row == 0) {
			// Row 0 and column 0 always show 0.0, whatever data holds.
			return new Double(0);
		}

		if (col == 0) {
			return new Double(0);
		}

		else if (row < data.size() + 1 && col < data.size() + 1) {
			ArrayList<Double> line = data.get(row - 1);
			return line.get(col - 1);
		}
		return null;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	@Override
	public Class getColumnClass(int c) {
		// Row 0 always holds a Double, so every column is declared Double.
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// The zero row, the zero column and the diagonal stay read-only. Other cells within the
		// level count are editable; with 3 levels, (2,3) is editable but (2,2) is not.
		if (row == 0 || col == 0) {
			return false;
		} else if (row == col) {
			return false;
		} else if (row < numberEnergyLevels + 1
				&& col < numberEnergyLevels + 1) {
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Setting table cell (1,2) to 3.5 writes data[0][1] and data[1][0], keeping the matrix
		// symmetric. The rate update runs after each write, so it runs twice per edit.
		if (row > 0 && col > 0) {
			ArrayList<Double> theRow = data.get(row - 1);
			theRow.set(col - 1, (Double) value);
			updateLongitudialTransverseRates();

			ArrayList<Double> theColumn = data.get(col - 1);
			theColumn.set(row - 1, (Double) value);
			updateLongitudialTransverseRates();

			fireTableCellUpdated(row, col);
		}
	}

	public void addColumnName() {
		Integer size = columnNames.size();
		// The name comes from the current count, so with three names the new column is named hω3.
		columnNames.add(new String("hω" + size.toString()));
		fireTableStructureChanged();
	}

	/**
	 * columnName picks the view column in the allowed-transitions table. rowNumber is the index
	 * removed from columnNames, from every row and from the row list.
	 */
	public void removeColumn(String columnName, int rowNumber) {
		// Delete Swing column
		TableColumn aColumn = frame.getTable_AllowedTransitions()
				.getColumn(columnName);
		frame.getTable_AllowedTransitions().removeColumn(aColumn);

		// Remove the column
		columnNames.remove(rowNumber);

		// Remove the data
		for (ArrayList<Double> row : data) {
			row.remove(rowNumber);
		}
		// Remove the row too, since the matrix is square
		data.remove(rowNumber);

		fireTableStructureChanged();
	}

	private void initalize() {
	}

	/**
	 * Set the number of energy levels and update the table accordingly.
	 * 
	 * @param numberEnergyLevels
	 *            Number of levels
	 */
	public void setNumberLevels(Integer numberEnergyLevels) {

		this.numberEnergyLevels = numberEnergyLevels;

		columnNames = new ArrayList<>();
		for (int k = 0; k < numberEnergyLevels + 1; k++) {
			columnNames.add(new String("hω" + Integer.toString(k + 1)));
		}
		// Resizes the matrix to N by N, keeping existing values in the top-left corner.
		updateData(numberEnergyLevels);

		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Forces a redraw of all cells by setting each cell to its current value.
	 */
	public void forceRedrowAllCells() {
		// Covers numberEnergyLevels+1 table rows and columns, so the count must not exceed the
		// data size. Writing each value back through setValueAt triggers its mirroring and rate
		// updates. setValueAt's guard skips row 0 and column 0.
		for (int row = 0; row < numberEnergyLevels + 1; row++) {
			for (int col = 0; col < numberEnergyLevels + 1; col++) {
				Object value = getValueAt(row, col);
				setValueAt(value, row, col);
			}
		}
	}

	public void save(String path) {
		basePath = path;
		saveConf(GabyUIFrame.dipoleMomentsFile);
	}

	public void saveExec(PrintWriter outputStream, boolean includeComments) {
		if (includeComments) {
			outputStream.println("# ########### Dipole Moments ############");
		}

		// m and n are 1-based row and column counters.
		int m = 0;// rows
		int n = 0; // columns

		for (ArrayList<Double> array : data) {
			m++;
			n = 0;
			StringBuffer line = new StringBuffer();

			boolean first = true;
			for (Double value : array) {
				n++;
				if (!first) {
					line.append("\t");
				} else {
					first = false;
				}

				// Diagonal entries are written as 0 whatever value is stored.
				if (m != n) {
					line.append(value.toString());
				} else {
					line.append("0");
				}
			}

			if (includeComments) {
				line.append("    # ");
				// The comment lists each cell's 1-based index pair; row 1 of a 2x2 matrix ends
				// with "    # (1,1)(1,2)".
				for (int k = 0; k < n; k++) {
					line.append("(" + Integer.toString(m) + "," + Integer.toString(k + 1) + ")");
				}
			}
			outputStream.println(line.toString());
		}

	}

	public void read(String path) {
		basePath = path;
		readConf(GabyUIFrame.dipoleMomentsFile);

		// Update the number of energy levels, since there might have be changes
		numberEnergyLevels = data.size();
		columnNames = new ArrayList<>();
		for (int k = 0; k < numberEnergyLevels + 1; k++) {
			// Names here start at hω0; two levels give hω0, hω1 and hω2.
			columnNames.add(new String("hω" + new Integer(k).toString()));
		}

		// And tell the table to redraw
		fireTableStructureChanged();

		// Update the longitudinal and transverse rates
		updateLongitudialTransverseRates();
	}

	private void saveConf(String fileName) {
		String path = basePath + fileName;
		PrintWriter outputStream = null;

		try {
			// FileWriter replaces any existing file at this path.
			outputStream = new PrintWriter(new FileWriter(path));
			for (ArrayList<Double> array : data) {
				StringBuffer line = new StringBuffer();

				boolean first = true;
				for (Double value : array) {
					if (!first) {
						line.append(",");
					} else {
						first = false;
					}
					// Writes the full row, diagonal included, as stored values joined by commas.
					line.append(value.toString());
				}

				outputStream.println(line.toString());
			}
		} catch (IOException e) {
			String msg = "Couldn't write the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	private void readConf(String fileName) {
		String path = basePath + fileName;
		BufferedReader inputStream = null;

		try {
			try {
				inputStream = new BufferedReader(new FileReader(path));

				// Initialize the data
				data = new ArrayList<>();

				// Fill the data with the values read from file
				String line;
				// Each line becomes one row. A field that does not parse as a double throws
				// NumberFormatException, which this method does not catch.
				while ((line = inputStream.readLine()) != null) {
					String[] values = line.split(",");

					ArrayList<Double> row = new ArrayList<>();
					for (String value : values) {
						row.add(Double.parseDouble(value));
					}
					data.add(row);
				}
			} catch (FileNotFoundException e) {
				String msg = "Couldn open the file ";
				msg += fileName;
				JOptionPane.showMessageDialog(frame, msg, "File error",
						JOptionPane.ERROR_MESSAGE);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			String msg = "Error in clsing the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error",
					JOptionPane.ERROR_MESSAGE);
		}

		// Fires even after an error, so the table redraws whatever data holds.
		fireTableDataChanged();
	}

	public void clear() {
		// Resets to 2 levels: a 2x2 zero matrix, an empty moment set, and the names hω1 to hω3.
		numberEnergyLevels = 2;

		columnNames = new ArrayList<>();
		data = new ArrayList<>();
		dipoleMoments = new HashSet<>();

		for (int k = 0; k < numberEnergyLevels + 1; k++) {
			columnNames.add(new String("hω" + Integer.toString(k + 1)));
		}

		this.data.clear();

		for (int k = 0; k < numberEnergyLevels; k++) {
			ArrayList<Double> row = new ArrayList<Double>();
			this.data.add(row);
			for (int c = 0; c < numberEnergyLevels; c++) {
				row.add(new Double(0));
			}
		}

		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Remove all columns from the dipole moments table.
	 */
	private void removeAllColumns() {
		DipoleMomentsTable table = frame.getTable_DipoleMoments();
		int numCols = table.getColumnCount();
		while (table.getColumnCount() > 0) {
			// Always removes the current last view column; numCols follows that index as the count
			// shrinks.
			TableColumn tableColumn = table.getColumnModel().getColumn(
					numCols - 1);
			table.removeColumn(tableColumn);
			numCols--;
		}
	}

	/**
	 * Remove all columns but the first from the dipole moments table.
	 */
	private void removeAllColumnsButFirst() {
		DipoleMomentsTable table = frame.getTable_DipoleMoments();
		int numCols = table.getColumnCount();
		// Stops at one column, so column 0 stays.
		while (table.getColumnCount() > 1) {
			TableColumn tableColumn = table.getColumnModel().getColumn(
					numCols - 1);
			table.removeColumn(tableColumn);
			numCols--;
		}
	}

	/**
	 * Build the set of dipole moments
	 */
	private void buildDipoleMoments() {
		// The set drops duplicates, so a symmetric matrix adds each off-diagonal value once, and
		// zeros appear once.
		dipoleMoments = new HashSet<>();
		frame.getLevelConfigrationModel().getGroups();

		for (int k = 0; k < data.size(); k++) {
			ArrayList<Double> row = data.get(k);

			for (int n = 0; n < row.size(); n++) {
				Double value = row.get(n);

				dipoleMoments.add(value);
			}
		}

		fireTableDataChanged();
	}

	private void updateData(int newNumber) {
		if (data.size() < newNumber) {
			int size = data.size();
			// Growing from 2 to 4 gives diff 2. Two new rows are added, each with the old 2 zeros.
			int diff = newNumber - size;

			// Add rows
			for (int k = 0; k < diff; k++) {
				ArrayList<Double> row = new ArrayList<Double>();
				data.add(row);
				for (int n = 0; n < size; n++) {
					row.add(new Double(0));
				}
			}

			// Then every row, old and new, gets diff more zeros, so each row reaches newNumber
			// columns, giving 4x4.
			for (ArrayList<Double> row : data) {
				for (int k = 0; k < diff; k++) {
					row.add(new Double(0));
				}
			}

		} else if (data.size() > newNumber) {
			int size = data.size();
			int diff = size - newNumber;

			// Remove rows
			for (int k = size - 1; k >= size - diff; k--) {
				data.remove(k);
			}

			for (ArrayList<Double> row : data) {
				// Removing from the highest index down keeps lower indices in place, so each row
				// drops columns 3 and 2.
				for (int k = size - 1; k >= size - diff; k--) {
					row.remove(k);
				}
			}
		}

	}

	public void updateLongitudialTransverseRates() {
		// Overrides any count set by read or setNumberLevels with the level configuration model's
		// energy count.
		numberEnergyLevels = frame.getLevelConfigrationModel()
				.getEnergyCount();

		buildDipoleMoments();

		DipoleMomentsTable table = frame.getTable_DipoleMoments();
		// The renderer gets the new count only when both the table and its renderer exist.
		if (table != null) {
			DipoleMomentsRenderer renderer = table.getDipoleMomentsTableRenderer();
			if (renderer != null) {
				renderer.setNumberOfLevels(numberEnergyLevels);
			}
		}

		// Both rate models rewrite all their cells so they pick up the changed moments.
		frame.getLongitudialRelaxationRatesModel().forceRedrowAllCells();
		frame.getTransverseDephasingRatesModel().forceRedrowAllCells();
	}

}
