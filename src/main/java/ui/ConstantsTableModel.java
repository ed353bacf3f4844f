/*
 * Holds general constants as three parallel string lists (name, value, notes) and exposes them as
 * an editable three-column Swing table. An edit goes through setValueAt, which writes the matching
 * list, notifies listeners and then runs checkRange on that row. read and save move the rows to
 * and from a '|'-separated file under a base path. saveExec writes them tab-separated, optionally
 * with notes as '#' comments, to a stream the caller supplies. Every method that adds or removes
 * rows changes all three lists together, so they stay the same length.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements the model containing the general constants.
 */
public class ConstantsTableModel extends AbstractTableModel
{
	private ArrayList<String> columnNames = new ArrayList<>();
	/**
	 * Index k in each of the three lists belongs to table row k.
	 */
	private ArrayList<String> constantName = new ArrayList<>();
	private ArrayList<String> constantValue = new ArrayList<>();		
	private ArrayList<String> notes = new ArrayList<>();
	private String basePath = "";
	private GabyUIFrame frame = null;

	ConstantsTableModel(GabyUIFrame frame, ArrayList<String> constName , 
			ArrayList<String> constValue,
			ArrayList<String> constNotes)
	{
		columnNames.add("Field name");
		columnNames.add("Field value");
		columnNames.add("Notes");
		
		// Copies the elements into the model's own lists, so later changes to the caller's lists
		// do not reach the model. getValueAt reads all three lists at one index, so they need
		// equal lengths.
		constantName.addAll(constName);
		constantValue.addAll(constValue);		
		notes.addAll(constNotes);
		this.frame = frame;
	}
	
	@Override
	public int getColumnCount()
	{
		return columnNames.size();
	}

	@Override
	public int getRowCount()
	{
		return constantName.size();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		if (col == 0)
		{
			return constantName.get(row);
		}
		else if (col == 1)
		{
		    return constantValue.get(row);
		}
		else if (col == 2)
		{
			return notes.get(row);
		}
		// Any column index outside 0 to 2 yields null.
		return null;
	}
	
	@Override
	public String getColumnName(int col)
	{
	    return columnNames.get(col);
	}
	
	@Override
	public Class getColumnClass(int c)
	{
	    // The type is taken from row 0, which holds strings in every column, so each column
	    // reports String.
	    return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
	    return true;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col)
	{		
		// Rows past the end are ignored. A column outside 0 to 2 changes no data but still fires
		// an update and runs the range check.
		if (row < constantName.size())
		{
			if (col == 0)
			{	
				constantName.set(row, (String)value);
			}
			else if (col == 1)
			{	
				constantValue.set(row, (String)value);
			}			
			else if (col == 2)
			{	
				notes.set(row, (String)value);
			}			
			fireTableCellUpdated(row, col);
			
			// The boolean from checkRange is discarded, so the new value stays stored whatever the
			// check returns.
			checkRange(row);
		}
	}

	public void addRow()
	{
		constantName.add("");
		constantValue.add("");
		notes.add("");
		
		// A full data-change event is needed because the row count grows.
		fireTableDataChanged();
	}
	
	public void deleteLastRow()
	{
		// With 20 rows the last index is 19 and that row is removed. With 19 rows or fewer nothing
		// happens, so this method never takes the count below 19.
		int row = constantName.size() - 1;
		
		// Rows 0 to 18 are never deleted
		if (row > 18)
		{
			constantName.remove(row);
			constantValue.remove(row);
			notes.remove(row);
			
			fireTableDataChanged();
		}
	}


	public void save(String path)
	{
		// The path is prefixed to the fixed file name by plain concatenation, so it must carry its
		// own trailing separator.
		basePath = path;
		saveConf(GabyUIFrame.generalConstantsFile);
	}	
	
	public void saveExec(PrintWriter outputStream, boolean includeComments)
	{	
		if (includeComments)
		{
			outputStream.println("# ########### General parameters ############");
		}

		for (int k = 0; k < constantName.size() ; k++)
		{	
			String name = constantName.get(k);
			String value = constantValue.get(k);
			String note = notes.get(k);
			
			// Each row becomes name, a tab and value. With comments, four spaces, '#' and the note
			// follow, e.g. "alpha<TAB>0.5    # note".
			StringBuffer line = new StringBuffer();
			
			line.append(name);
			line.append('\t');
			line.append(value.toString());
			if (includeComments)
			{
				line.append("    # "); line.append(note);
			}
			
			outputStream.println(line.toString());
		}
	}
	
	
	
	public void read(String path)
	{
		basePath = path;
		readConf(GabyUIFrame.generalConstantsFile);
	}
	
	private void saveConf(String fileName)
	{
		String path = basePath + fileName;
		PrintWriter outputStream = null;

		try 
		{
		    // FileWriter replaces any existing file at this path.
		    outputStream = new PrintWriter(new FileWriter(path));
		    for (int k = 0; k < constantName.size() ; k++)
		    {	
		    	String name = constantName.get(k);
		    	String value = constantValue.get(k);
		    	String note = notes.get(k);
		    	
		    	StringBuffer line = new StringBuffer();
		    	
		    	// Writes one row per line as name|value|note, the form readConf splits back into
		    	// three fields.
		    	line.append(name);
		    	line.append("|");
		    	line.append(value.toString());
		    	line.append("|");
		    	line.append(note);

		    	outputStream.println(line.toString());
		    }			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			String msg = "Couldn't save the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
		} 
		finally
		{
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
	}
	
	private void readConf(String fileName)
	{
		String path = basePath + fileName;
		BufferedReader inputStream = null;

		try
		{
			try 
			{
			    inputStream = new BufferedReader(new FileReader(path));
			    
			    // clear runs only after the file has opened, so a missing file leaves the current
			    // rows untouched.
			    clear();
			    String line;
			    while ((line = inputStream.readLine()) != null) 
			    {
			    	// Keep trailing empty fields such as empty notes
			    	String[] values = line.split("\\|", -1);
		    	
			    	// Each line needs at least two '|' to yield three fields. For example, "a|b|"
			    	// gives "a", "b" and an empty note.
			    	constantName.add(values[0]);
			    	constantValue.add(values[1]);
		    		notes.add(values[2]);
			    }
			}
			catch (FileNotFoundException e)
			{
				String msg = "Couldn open the file ";
				msg += fileName;
				JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
			}
			finally	
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		}
		catch (IOException e) 
		{
			String msg = "Error in clsing the file ";
			msg += fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Fires even after an error, so the table redraws whatever rows are present.
		fireTableDataChanged();
	}
	
	public void clear()
	{
		// All three lists are replaced together, which keeps them parallel.
		constantName = new ArrayList<>();
		constantValue = new ArrayList<>();
		notes = new ArrayList<>();
		
		fireTableDataChanged();
	}

	public String getConstant(String name)
	{
		// Linear, case-sensitive search that returns the value of the first matching name, or null
		// if no name matches.
		for (int k = 0; k < constantName.size(); k++)
		{
			String current = constantName.get(k);
			if (current.equals(name))
			{
				return constantValue.get(k);
			}
		}
		
		return null;
	}
	
	public boolean checkRange(int constIndex)
	{
		String value = constantValue.get(constIndex);

		// Only indices 0 to 6 have a check; any other index reaches default and returns false.
		// Each case first asks the frame to check the number format and returns false if that
		// fails, so parsing runs only after the format check passes.
		switch(constIndex)
		{
			case 0:
				if (!frame.checkNumberFormat(value, "Double", "Stability parameter", null)) return false;
				// Cases 2 and 3 stop after the format check. The other cases pass the parsed
				// number to a ValueRange check with the label and an int argument, and a false
				// result returns false.
				ValueRange vr = new ValueRange(new Double("0.0"), new Double("1.0"));
				Double nValue = Double.parseDouble(value);
				if (!vr.checkRange(frame, nValue, "Stability parameter", 2)) return false;
	    		break;
			case 1:
				if (!frame.checkNumberFormat(value, "Integer", "# Time points saved per file", null)) return false;
				vr = new ValueRange(new Integer("100"), new Integer("100"));
				Integer nValue2 = Integer.parseInt(value);
				if (!vr.checkRangeMore(frame, nValue2, "# Time points saved per file", 0)) return false;
				break;
			case 2:
				if (!frame.checkNumberFormat(value, "Integer", "# Monitors", null)) return false;
				break;					
			case 3:
				if (!frame.checkNumberFormat(value, "Integer", "Simulation start time", null)) return false;
				break;				
			case 4:
				if (!frame.checkNumberFormat(value, "Double", "Simulation end time in [s]", null)) return false;
				vr = new ValueRange(new Double("1e11"), new Double("1e11"));
				Double nValue1 = Double.parseDouble(value);
				if (!vr.checkRangeLess(frame, nValue1, "Simulation end time in [s]", 1)) return false;
				break;				
			case 5:
				if (!frame.checkNumberFormat(value, "Integer", "Maximum iterations", null)) return false;
				vr = new ValueRange(new Integer("1000000"), new Integer("1000000"));
				Integer nValue3 = Integer.parseInt(value);
				if (!vr.checkRangeLess(frame, nValue3, "Maximum iterations", 1)) return false;
				break;				
			case 6:
				if (!frame.checkNumberFormat(value, "Double", "Accuracy", null)) return false;
				vr = new ValueRange(new Double("1e-5"), new Double("1e-5"));
				Double nValue4 = Double.parseDouble(value);
				if (!vr.checkRangeLess(frame, nValue4, "Accuracy", 1)) return false;
				break;					
			default:
				return false;
		}
		
		return true;
	}

}
