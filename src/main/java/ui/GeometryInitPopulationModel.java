/*
 * Swing table model with two numeric columns, Initial and Equilibrium, and one row per population,
 * where the number of populations is the frame's level count minus one. The constructor and
 * changeLevels keep the rows in step with that count and fill new rows with 0.0. updateAll and
 * clear swap in a whole data set, and getAll returns the live list. numberOfPopulations is set
 * only by the constructor and changeLevels, so changeLevels compares against it rather than
 * against the current row count.
 */
package ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class GeometryInitPopulationModel extends AbstractTableModel {
		
		private ArrayList<String> columnNames = new ArrayList<String>();
		
		private ArrayList<ArrayList<Double>> data = new ArrayList<ArrayList<Double>>();
		
		private Integer numberOfPopulations = null;
		
		private GabyUIFrame frame = null;
		
		public GeometryInitPopulationModel(GabyUIFrame frame){
			this.frame = frame;			
			
			numberOfPopulations = frame.getNumberLevels() - 1;
						
			// Array of column names
			columnNames.add("Initial");
			columnNames.add("Equilibrium");
			
			// One row per population
			for(int k = 0; k < numberOfPopulations; k++){
				ArrayList<Double> row = new ArrayList<Double>();
				row.add(0.0);
				row.add(0.0);
				data.add(row);
			}						
		}
		
		
		public void changeLevels(Integer levelsNumb){						
			
			//if extra memory is needed
			levelsNumb = levelsNumb - 1; // There are levelsNumb - 1 rows needed
			
			if(numberOfPopulations<levelsNumb){
				int numberToAdd = levelsNumb - numberOfPopulations;
				for(int k = 0; k<numberToAdd; k++){
					ArrayList<Double> row = new ArrayList<Double>();
					row.add(0.0);
					row.add(0.0);
					data.add(row);
				}
				numberOfPopulations = levelsNumb;
				fireTableDataChanged();
			}
			else if  (numberOfPopulations>levelsNumb){
				int numberToRemove = numberOfPopulations - levelsNumb;
				numberOfPopulations = levelsNumb;
				for(int k = 0; k<numberToRemove;k++){
					if(!data.isEmpty()){
						data.remove(data.size()-1);					
					}
				}
				numberOfPopulations = levelsNumb;
				fireTableDataChanged();
			}			
			
		}
		
		public void clear(){
			data = new ArrayList<ArrayList<Double>>();
			fireTableDataChanged();
		}
		
		/**
		 * Update all rows
		 */
		public void updateAll(ArrayList<ArrayList<Double>> newData){				
			clear();
			// addAll appends the caller's row lists themselves, so later cell edits also change
			// those lists.
			data.addAll(newData);
			fireTableDataChanged();			
		}
		
		
		public ArrayList<ArrayList<Double>> getAll(){			
			return data;
		}
		

		public void setValueAt(Object value, int row, int col) {	
			ArrayList<Double> theRow = data.get(row);
			// The cast means only Double values may be stored. The frame flag records that the
			// geometry input was edited.
			theRow.set(col, (Double) value);			
		    fireTableCellUpdated(row, col);	
		    frame.setGeometryChanged(true);
		}

		public int getColumnCount() {
			return columnNames.size();
		}

		public String getColumnName(int col) {
			return columnNames.get(col);
		}

		public int getRowCount() {
			return data.size();
		}
		
		
		public Object getValueAt(int rowIndex, int colIndex) {
			ArrayList<Double> row = data.get(rowIndex);
			if(row != null){
				Double value = row.get(colIndex);				
				return value;
			}else{
				return null;
			}		
		}
		
		
		public boolean isCellEditable(int row, int col) {
				return true;
		}
		
		
		public Class getColumnClass(int c) {
			// The type is taken from row 0, so this needs at least one row with a non-null value
			// in that column.
			return getValueAt(0, c).getClass();
		}		
		
	}
