/*
 * Backs the allowed-transitions grid with a square matrix of Boolean flags, one row and one column
 * per energy, behind an extra header row and column. Cell edits go through setValueAt, which
 * mirrors each flag across the diagonal. Each edit then calls updateLongitudialTransverseRates,
 * which rebuilds the set of allowed level-group pairs, updates the table's renderer and makes both
 * rate models redraw. The matrix is saved to and read from a comma-separated file of true/false
 * values. saveExec writes it as a tab-separated 0/1 block for the run file. It can also be
 * resized, cleared, queried by energy or level index, or copied as its upper triangle.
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

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class AllowedTransitionsModel extends AbstractTableModel  {
	private ArrayList<String> columnNames = new ArrayList<String>();
	/**
	 * Zero-based flags: data.get(i).get(j) marks energies i and j. Table cell (r, c) maps to
	 * data(r-1, c-1) because of the header row and column.
	 */
	private ArrayList<ArrayList<Boolean>> data = new ArrayList<ArrayList<Boolean>>();
	
    private Integer numberEnergyLevels = null;
    /**
     * Rebuilt from scratch by buildTransisionAllowed, one PairSets per true cell whose two
     * energies both have a group.
     */
    private Set<PairSets> AllowedTrans = new HashSet<PairSets>();
	/**
	 * Set by save and read, then put in front of the file name by saveConf and readConf.
	 */
	private String basePath = "";
	private GabyUIFrame frame = null;

    /**
     * getValueAt(0, c) always returns false, so every column reports Boolean.class.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public Class getColumnClass(int c)
    {
     	return getValueAt( 0 , c ).getClass();
    }
    
    /**
     * Copies the given rows into this model's own list and names numberEnergyLevels + 1 columns,
     * the first being the header column.
     */
    public AllowedTransitionsModel(GabyUIFrame frame, ArrayList<ArrayList<Boolean> > data,  Integer numberEnergyLevels)
    {  
    	this.frame =  frame ;  
    	this.data.clear();
    	this.data.addAll( data );
     	this.numberEnergyLevels = numberEnergyLevels ;
    	for(int k = 0; k <(numberEnergyLevels + 1); k++)
    	{
    		columnNames.add( "h\u03C9" + Integer.toString(k+1) );
    	}
    }    
    /**
     * Builds an n-by-n all-false matrix: for 3 levels there are 4 column names, hω1 to hω4, and 3
     * rows of 3 false.
     */
    public AllowedTransitionsModel(GabyUIFrame frame, Integer numberEnergyLevels)
    {    	
      	this.frame = frame ;
     	this.numberEnergyLevels = numberEnergyLevels;
    	columnNames  = new ArrayList<String>();
    	for(int k = 0; k <(numberEnergyLevels + 1); k++)
    	{
    		columnNames.add( "h\u03C9" + Integer.toString(k+1) );
    	}    	
    	data.clear();
    	for(int k = 0; k < numberEnergyLevels; k++)
    	{
    		ArrayList<Boolean> row = new ArrayList<Boolean>();
    		data.add(row);
    		for(int c = 0; c < numberEnergyLevels; c++)
    		{
        		row.add(false);
    		}
    	}
    	fireTableStructureChanged();
     }
    
    public Integer getNumberEnergyLevels() {
		return numberEnergyLevels;
	}
    public int getColumnCount() 
    {
        return columnNames.size();
    }

    public int getRowCount() 
    {
        // One extra row for the header.
        return data.size() + 1;
    }

    public Object getValueAt(int row, int col) 
    {
    	// Row 0 and column 0 are header cells
    	if(row == 0)
    	{
    		return false;
    	}
    	if(col == 0)
    	{
    		return false;
    	}
    	// The matrix is square, so data.size() bounds both indices. Cells past it return null,
    	// which the renderer shows as blank.
    	if((row < (data.size() + 1)) && (col < (data.size() + 1)))
    	{
        	ArrayList<Boolean> line = data.get(row-1);
        	return line.get(col-1);
    	}
    	else
    	{
    		return null;
    	}
    }
    public String getColumnName(int col) 
    {
        return columnNames.get(col);
    }
    public boolean isCellEditable(int row, int col) 
    {
    	if(row == 0)
    	{
    		return false;
    	}
    	if(col == 0)
    	{
    		return false;
    	}
    	// The diagonal would be a transition from an energy to itself and is never editable.
    	if(row == col)
    	{
    		return false;    		
    	}
    	// The range comes from numberEnergyLevels, which updateLongitudialTransverseRates resets
    	// from the level configuration.
    	if((row < (numberEnergyLevels+1)) && (col < (numberEnergyLevels+1)))
    	{    		
           return true;
    	}
    	else
    	{
    		return false;
    	} 	
    }
    
    public void setValueAt(Object value, int row, int col) 
    {
    	if((row > 0) && (col > 0))
    	{
    		// Writes both (row-1, col-1) and (col-1, row-1) so the matrix stays symmetric. Ticking
    		// table cell (1, 3) sets data[0][2] and data[2][0].
    		ArrayList<Boolean> theRow = data.get(row-1);
    		theRow.set(col-1, (Boolean) value);
    		
    		updateLongitudialTransverseRates();
    		ArrayList<Boolean> theColumn = data.get(col-1);
    		theColumn.set(row-1, (Boolean) value);
    		
    		updateLongitudialTransverseRates();
    		fireTableCellUpdated(row, col);    		
    	}
    }
    
    public void addColumnName()
    {
    	// The new name uses the current count: with 4 names it adds "hω4".
    	Integer size = columnNames.size();
    	columnNames.add( "h\u03C9" + size.toString() );
    	fireTableStructureChanged();
    }
    /**
     * rowNumber indexes the name list, every row and the row list alike, so a name's position must
     * match its matrix index.
     */
    public void removeColumn(String columnName, int rowNumber) 
    {
    	 TableColumn aColumn = frame.getTable_AllowedTransitions().getColumn( columnName );
         frame.getTable_AllowedTransitions().removeColumn( aColumn );
         columnNames.remove(rowNumber);
         // Dropping the entry from every row before dropping the row keeps the matrix square.
         for(ArrayList<Boolean> row : data)
         {
        	 row.remove(rowNumber);
         }
         data.remove(rowNumber);
     	fireTableStructureChanged();
     }
     private void initalize()
    {
    }
     /**
      * Renames the columns and resizes the matrix through updateData, which keeps the surviving
      * top-left values.
      */
     public void setNumberEnergyLevels(Integer numberEnergyLevels)
     {
    	this.numberEnergyLevels = numberEnergyLevels;
      	columnNames  = new ArrayList<String>();
      	for(int k = 0; k <(numberEnergyLevels + 1); k++)
      	{
      		columnNames.add( "h\u03C9" + Integer.toString(k+1) );
      	}
      	updateData( numberEnergyLevels );    		
      	fireTableStructureChanged();
        fireTableDataChanged();        
     }
     /**
      * Reads each cell and writes it back. setValueAt skips row 0 and column 0, and each write
      * repeats the symmetric update and the rate refresh.
      */
     public void forceRedrowAllCells() {
    	    for (int row = 0; row < numberEnergyLevels+1; row++) {
    	        for (int col = 0; col < numberEnergyLevels+1; col++) {
    	            Object value = getValueAt(row, col);
    	            setValueAt(value, row, col);
    	        }
    	    }
    }
    public void save(String path) 
    {
    	basePath = path;
		saveConf(GabyUIFrame.allowedTransitionsFile);    	
    }
    public void saveExec( PrintWriter outputStream, boolean includeComments)
    {
 	    if (includeComments)
 	    { 
 	    	outputStream.println("# ########### Allowed transitions ############");
 	    }
	    
		int m = 0, n=0; 
	    for ( ArrayList<Boolean> array : data )
	    { 
		    // m and n are the 1-based row and column of the current value.
		    m++; n = 0;
		    StringBuffer line = new StringBuffer();
		    boolean first = true;	    
	    	for (Boolean value : array) 
	    	{ 	    		
	    		n++;
    			if( !first)
    			{
    				line.append("\t");	    				
    			}  
    			else
    			{
    				first = false;
    			}
    			// The diagonal is always written as 0
    			if(m != n)
    			{
	    			if(value)
	    			{
	    				line.append("1");
	    			}
	    			else
	    			{
	    				line.append("0");
	    			}
    			}
    			else
    			{
    				line.append("0");
    			}
	    	} 
	    	if (includeComments)
	    	 { 
		 	     // With comments, row 2 of an all-true 3-level matrix prints "1\t0\t1    #
		 	     // (2,1)(2,2)(2,3)".
		 	     line.append ("    # ");
	    	     for(int k = 0; k<n; k++)
	 	         { 
	         	     line.append ("(" + Integer.toString(m) + "," + Integer.toString(k+1) + ")");
		         }
	    	 } 
	         outputStream.println(line.toString()); 
	    
	    } 
    }
    
    public void read(String path) 
    {
    	basePath = path;
		readConf(GabyUIFrame.allowedTransitionsFile);    
		
		// The level count is taken from the number of rows read.
		numberEnergyLevels = data.size();
    	columnNames  = new ArrayList<String>();
      	for(int k = 0; k <(numberEnergyLevels + 1); k++)
      	{
      		// These names count from hω0, while the other builders start at hω1.
      		columnNames.add( "h\u03C9" + new Integer(k).toString() );
      	} 
      	
	    fireTableStructureChanged();

	    // This call then replaces numberEnergyLevels with the energy count from the level
	    // configuration.
	    updateLongitudialTransverseRates();
    }

    private void saveConf(String fileName) 
    {    	   	
    	String path = basePath + fileName;
		PrintWriter outputStream = null; 
		
		try
		{
			try 
		    { 
				// If the file can't be opened, an error dialog is shown and nothing is written.
				outputStream = new PrintWriter(new FileWriter(path)); 
		    }
			catch (IOException e) 
		    { 
				e.printStackTrace(); 
				String msg = "Couldn't save the file ";
				msg = msg + fileName;
				JOptionPane.showMessageDialog(frame, msg,  "File error", JOptionPane.ERROR_MESSAGE);
				return; 
			} 
		    for ( ArrayList<Boolean> array : data )
	    { 
		    StringBuffer line = new StringBuffer();
		    boolean first = true;
	    	for (Boolean value : array) 
	    	{ 
	    		if( !first)
				{
					line.append(",");	    				
				}  
				else
				{
					first = false;
				}    					   	
	    		// Each value is written as "true" or "false", comma-separated, one matrix row per
	    		// line.
	    		line.append(  value.toString());
	    	} 
	        outputStream.println(line.toString()); 
	    } 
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
		BufferedReader  inputStream = null;
		try
		{
		     try
	    	{
				 	// The reader is opened before data is replaced, so a missing file leaves the
				 	// current matrix as it was.
				 	inputStream = new BufferedReader(new FileReader(path));		 
			
				 	data = new ArrayList<ArrayList<Boolean> >();
				 	String line;
				 	while ((line = inputStream.readLine()) != null)
				 	{
				 		// Boolean.parseBoolean yields true only for "true" in any case; any other
				 		// text becomes false. Each row is as long as its line, and nothing checks
				 		// that the result is square.
				 		String [] values = line.split(",");
		    		    ArrayList<Boolean> row = new ArrayList<Boolean>();
		 	    		for (String value : values)
		    		    {
		    		    	 boolean boolValue = Boolean.parseBoolean(value);
			                 row.add(Boolean.valueOf(boolValue));
		            	}								
		    		    data.add(row);
				    }
	   		}
			catch (FileNotFoundException e)
			{
			 	String msg = "Couldn open the file ";
			 	msg = msg + fileName;   		 	 
			 	JOptionPane.showMessageDialog(frame, msg,  "File error", JOptionPane.ERROR_MESSAGE);    		 		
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
		 	msg = msg + fileName;			 			
	 		JOptionPane.showMessageDialog(frame, msg,  "File error", JOptionPane.ERROR_MESSAGE);    		
		}
	    
	    // Fired whether or not reading succeeded.
	    fireTableDataChanged();
	}
    /**
     * Resets to GabyUIFrame.MIN_NUMBER_LEVELS with an all-false matrix and an empty pair set.
     */
    public void clear()
    {

    	numberEnergyLevels = GabyUIFrame.MIN_NUMBER_LEVELS;
      	columnNames  = new ArrayList<String>();
      	data = new  ArrayList<ArrayList<Boolean>>();
      	AllowedTrans = new HashSet<PairSets>();
     	for(int k = 0; k <(numberEnergyLevels + 1); k++)
      	{
      		columnNames.add( "h\u03C9" + Integer.toString(k+1) );
      	}     	

     	data.clear();
    	for(int k = 0; k < numberEnergyLevels; k++)
    	{
    		ArrayList<Boolean> row = new ArrayList<Boolean>();
    		data.add(row);
    		for(int c = 0; c < numberEnergyLevels; c++)
    		{
        		row.add(false);
    		}
    	}

    	fireTableStructureChanged();
        fireTableDataChanged();    	
    }
    private void removeAllColumns()
    {
      	AllowedTransitionsTable table = frame.getTable_AllowedTransitions();
    	int numCols = table.getColumnCount();
    	
    	// Removes the last view column on each pass until none remain. numCols tracks the
    	// shrinking count.
    	while(table.getColumnCount() > 0)
    	{
        	TableColumn  tableColumn = table.getColumnModel().getColumn(numCols-1);
        	table.removeColumn(tableColumn );
        	numCols = numCols - 1;
    	}
     }	
     private void removeAllColumnsButFirst()
     {
       	AllowedTransitionsTable table = frame.getTable_AllowedTransitions();
     	int numCols = table.getColumnCount();
     	
     	// Same as removeAllColumns but stops with the first column left.
     	while(table.getColumnCount() > 1)
     	{
         	TableColumn  tableColumn = table.getColumnModel().getColumn(numCols-1);
         	table.removeColumn(tableColumn );
         	numCols = numCols - 1;
     	}
      }
     
     private void buildTransisionAllowed()
     {
    	AllowedTrans = new HashSet <PairSets>();
     	
     	// The groups map is keyed by energy index. A true cell whose energies lack a group adds no
     	// pair.
     	Map<Integer, Set <Integer> > groups =  frame.getLevelConfigrationModel().getGroups();
    	
    	for(int k =0; k < data.size(); k++ )
    	{
    		ArrayList<Boolean> row = data.get(k);
    		for(int n=0; n < row.size(); n++)
    		{
    			Boolean bool =row.get(n);
    			if( bool )
    			{
        			Integer energy1 = k;
        			Integer energy2 = n;
       				Set <Integer> grEnergySet1 = groups.get(energy1);
        			Set <Integer> grEnergySet2 = groups.get(energy2);
        			
        			if( (grEnergySet1 != null) && (grEnergySet2 != null))
        			{
	        			PairSets pair = new PairSets(grEnergySet1, grEnergySet2);
	    				AllowedTrans.add(pair);
        			}
    			}
    		}
    	}
    	fireTableDataChanged();    	
     }
     private void updateData( int newNumber)
     {
    	 // Growing from 2 to 4 adds 2 rows of 2 false, then appends 2 false to all 4 rows, giving
    	 // 4 by 4.
    	 if( data.size() < newNumber) 
    	 {
    		 int size = data.size();
    		 int diff = newNumber - size; 
    		 
    	     for(int k = 0; k<diff; k++)
    	     {
	    		ArrayList<Boolean> row = new ArrayList<Boolean>();
	    		data.add(row);
	    		for(int n = 0; n < size; n++)
	    		{
	    			row.add(false);
	    		} 
    	     }
             for( ArrayList<Boolean> row : data)
             {
            	 for(int k = 0; k < diff; k++)
            	 {
            		 row.add(false);
            	 }
             }
    	 }
    	 else if( data.size() > newNumber)
    	 {
    		 int size = data.size();
    		 int diff = size - newNumber; 
    		 
    		 // Shrinking from 4 to 2 removes rows 3 then 2, then indices 3 then 2 from each row.
    		 // The descending order keeps the indices still to be removed unshifted.
    		 for(int k = size - 1; k >= size - diff ; k--)
    		 {
    			 data.remove(k);
    		 }
    		 
             for( ArrayList<Boolean> row : data)
             {
            	 for(int k = size - 1; k >= size - diff; k--)
            	 {
            		 row.remove(k);
            	 }
             }
    	 }
     }
     public void updateLongitudialTransverseRates()
     {         
     	// Syncs the level count before rebuilding pairs, so the pair set and the renderer follow
     	// the level configuration rather than the matrix size.
     	numberEnergyLevels = frame.getLevelConfigrationModel().getEnergyCount();
    	buildTransisionAllowed();
     	AllowedTransitionsTable table =  frame.getTable_AllowedTransitions();
     	if( table != null)
     	{
     		AllowedTransitionsRenderer renderer = table.getAllowedTransitionsRenderer();
     		if( renderer != null)
     		{
     			renderer.setNumberOfEnergyLevels(numberEnergyLevels);
     		}
     	}
     	 frame.getLongitudialRelaxationRatesModel().forceRedrowAllCells();
    	 frame.getTransverseDephasingRatesModel().forceRedrowAllCells();
    }
     /**
      * Energies are zero-based matrix indices. An empty matrix or an index at or past its size
      * gives false.
      */
     public boolean allowedTransitionBetweenEnergies(int energy1, int energy2)
     {
     	if( data.isEmpty())
     	{
     		return false;
     	}
     	int size = data.size();
     	if ((energy1 < size) && (energy2 < size) )
 		{
	    	ArrayList<Boolean> row = data.get(energy1);
	    	Boolean allowed = row.get(energy2);
	    	return allowed;
 		}
     	else
     	{
     		return false;
     	}
     }
     public boolean allowedTransitionBetweenLevels(int level1, int level2)
     {
    	 ArrayList< Set<Integer> > levels = frame.levelConfigrationModel.getLevelsAsIntegers();
    	 int energy1 = -1;
    	 // energy1 becomes the position of the first set in the level list that contains level1.
    	 // energy2 is found the same way.
    	 for( Set<Integer> set : levels)
    	 {
    		 energy1++;
    		 boolean found = false;
    		 for( Integer lvl : set)
    		 {
    			 if( lvl == level1)
    			 {
    				 found = true;
    				 break;
    			 }    			 
    		 }
    		 if( found)
    		 {
    			 break;
    		 }
    	 }
    	 
    	 int energy2 = -1;
    	 for( Set<Integer> set : levels)
    	 {
    		 energy2++;
    		 boolean found = false;
    		 for( Integer lvl : set)
    		 {
    			 if( lvl == level2)
    			 {
    				 found = true;
    				 break;
    			 }    			 
    		 }
    		 if( found)
    		 {
    			 break;
    		 }
    	 } 

    	 if (( energy1 != -1 ) && (energy2 != - 1) )
    	 {
         	return allowedTransitionBetweenEnergies(energy1, energy2);
    	 }
    	 else
    	 {
    		 return false;
    	 }
     }
     @SuppressWarnings("unchecked")
     public ArrayList<ArrayList<Boolean> > getAllTransisions()
     {
    	ArrayList<ArrayList<Boolean> > halfData = new  ArrayList<ArrayList<Boolean> >();
    	
    	// Keep only the upper triangle of each row
    	int rowNumber = 0;
	    for ( ArrayList<Boolean> row : data )
	    {  			   
   			// clone gives a new list holding the same Boolean values, so clearing entries leaves
   			// data unchanged. An all-true 3-by-3 matrix yields [T,T,T], [F,T,T], [F,F,T].
   			ArrayList<Boolean> newRow = (ArrayList<Boolean>)row.clone();
		    for(int k = 0; k < rowNumber; k++)
		    {
		   	    newRow.set( k , false);
		    }
		    halfData.add(newRow);
   		    rowNumber++;
	    }
	
		return halfData;
     }   
}
