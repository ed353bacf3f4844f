package ui;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Keeps a pool of ten InputPulse instances. Only the first numberOfPulsesApplied of them are saved
 * or exported.
 */
public class InputPulseSequence {
	
	private Integer numberOfPulsesApplied = 0;
	
	private ArrayList<InputPulse> inputPulseSequence = new ArrayList<InputPulse>();
	
	/**
	 * Parameters base folder path. 
	 */
	private String basePath = "";
	
	/**
	 * Reference to GabyUIFrame
	 */
	private GabyUIFrame frame = null;
				
	/**
	 * Constructor 
	 */
	public InputPulseSequence(){	
		initialize();
	}
	
	/**
	 * Constructor with a frame reference
	 * @param frame
	 */
	public InputPulseSequence(GabyUIFrame frame){
		this.frame = frame;
		initialize();		
	}
	
	public void clear(){		
		// The list is replaced before refilling, so the pool stays at ten entries.
		inputPulseSequence = new ArrayList<InputPulse>();
		initialize();
	}
	
	
	/**
	 * Initialise
	 */
	public void initialize(){
		
		//Create a fixed pool of 10 InputPulse instances in memory
		
		for(int k=0;k<10;k++){
			// Each pulse shares the frame reference, which is null when built by the no-argument
			// constructor. Calling initialize without first emptying the list appends ten more
			// pulses.
			InputPulse inputPulse = new InputPulse();
			inputPulse.setFrame(frame);			
			inputPulseSequence.add(inputPulse);
		}
		
	}

	/**
	 * @return the numberOfPulsesApplied
	 */
	public Integer getNumberOfPulsesApplied() {
		return numberOfPulsesApplied;
	}

	/**
	 * @param numberOfPulsesApplied the numberOfPulsesApplied to set
	 */
	public void setNumberOfPulsesApplied(Integer numberOfPulsesApplied) {
		this.numberOfPulsesApplied = numberOfPulsesApplied;
	}

	/**
	 * Get InputPulse from array by number
	 * @param currentInputPulseNumber
	 * @return
	 */
	public InputPulse getInputPulse(Integer currentInputPulseNumber){
		// -1 means no pulse is selected and yields null. Any other index must be below ten, or get
		// throws.
		if(currentInputPulseNumber!=-1){			
			if(!inputPulseSequence.isEmpty()){
				return inputPulseSequence.get(currentInputPulseNumber);
			}
		}		
		return null;
	}
	
	/**
	 * Update UI
	 * @param frame 
	 * @param currentInputPulseNumber
	 */
	public void updateUI(GabyUIFrame frame, Integer currentInputPulseNumber){
		if(currentInputPulseNumber!=-1){				
			if(!inputPulseSequence.isEmpty()){
				InputPulse inputPulse = inputPulseSequence.get(currentInputPulseNumber);
				if(inputPulse!=null){
					inputPulse.updateUI(frame);
				}
			}
		}		
	}
	
	/**
	 * Read UI values
	 * @param frame
	 * @param currentInputPulseNumber
	 */
	public void readUIValues(GabyUIFrame frame, Integer currentInputPulseNumber){
		if(currentInputPulseNumber!=-1){				
			if(!inputPulseSequence.isEmpty()){
				InputPulse inputPulse = inputPulseSequence.get(currentInputPulseNumber);
				if(inputPulse!=null){
					inputPulse.readUIValues(frame);
				}
			}
		}		
	}
	
	
	
	/**Save exec file section
	 * @param outputStream
	 * @param includeComments
	 */
	public void saveExec(PrintWriter outputStream, boolean includeComments){
		
		if(includeComments){
			outputStream.println("# ########### Input Pulse Sequence ############");
		}
		
		// Layout is the pulse count on its own line, then one section per applied pulse.
		outputStream.print(numberOfPulsesApplied.toString());
		
		if(includeComments){
			outputStream.println("  # Number Of Pulses Applied");
		}else{
			outputStream.println();
		}
				
		
		for(int k = 0;k<numberOfPulsesApplied;k++){
			// get spatial point
			GeometryData.SpatialPointsPair spatialPoint = frame.geometryHelper.getSpatialPointOfTypeInputPulse(k);
			
			InputPulse inputPulse = inputPulseSequence.get(k);
			
			inputPulse.saveExec(spatialPoint, outputStream, includeComments);
		}
		
	}
	
	
	// ------- Save configuration section
	
	/**Initialse configuration from the folder
	 * @param path
	 */
	public void read(String path) {
		basePath = path;
		readConf(GabyUIFrame.inputPulseSwquenceFile);
	}

	/**
	 * Initialse configuration from the file
	 * @param fileName
	 */
	private void readConf(String fileName) {
		String path = basePath + fileName;
		BufferedReader inputStream = null;
		try{
			try{
				// If the file is missing, this throws before the pool is rebuilt, so the current
				// pulses and count stay as they were.
				inputStream = new BufferedReader(new FileReader(path));
				String line;
				
				// The pool is rebuilt so that values from an earlier file do not remain.
				inputPulseSequence = new ArrayList<InputPulse>();
				// Add 10
				initialize();
				
				// Number of pulses applied
				if((line = inputStream.readLine()) != null){
						// A non-numeric first line raises NumberFormatException, which none of the
						// catch blocks here handle.
						numberOfPulsesApplied = Integer.parseInt(line);
				}
				
				// Input parameters
				int index = 0;
				// Each remaining line feeds the next pulse in order. More than ten lines would
				// index past the pool.
				while ((line = inputStream.readLine()) != null) {		
						
					// Get instance from array					
					InputPulse inputPulse = inputPulseSequence.get(index);					
					inputPulse.read(line);
				    index++;
				}
				
				// Combo index is count minus one: index 0 means one pulse. A count of 0 gives -1,
				// which clears the selection.
				if(frame!=null){
					
					// Update combobox to match the number of pulses
					frame.comboBoxNumberOfPulses.setSelectedIndex(numberOfPulsesApplied-1);
					// Show first selected spatial point
					frame.geometryHelper.showSpatialPointOfTypeInputPulse(0);
					frame.repaint();
				}
		
			}catch(FileNotFoundException e){
				String msg = "Couldn open the file ";
				msg = msg + fileName;
				JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
			}
			finally {			
				if (inputStream != null){
					inputStream.close();
				}
			}
		}catch (IOException e) {
			// Also reached when reading a line fails, not only when closing.
			String msg = "Error in clsing the file ";
			msg = msg + fileName;
			JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**Save configuration to the folder
	 * @param path
	 */
	public void save(String path) {
		basePath = path;
		saveConf(GabyUIFrame.inputPulseSwquenceFile);
	}

	/**
	 * Save configuration to the file
	 * @param fileName
	 */
	private void saveConf(String fileName) {
		// Writes the same layout readConf expects: the count line, then one line per applied
		// pulse. If the file cannot be opened, nothing is written.
		String path = basePath + fileName;
	
		PrintWriter outputStream  = null;
		try{							
			try{			
				outputStream  = new PrintWriter(new FileWriter(path));
			}catch(IOException e){
				e.printStackTrace();
				String msg = "Couldn't save the file ";
				msg = msg + fileName;
				JOptionPane.showMessageDialog(frame, msg, "File error", JOptionPane.ERROR_MESSAGE);
				return;
			}			
			
			// Save number of pulses applied
			// First line
			outputStream.println(numberOfPulsesApplied.toString());
			
			// save all applied pulses configurations
			for(int k=0;k<numberOfPulsesApplied;k++){
				
				// Get corresponding InputPulse instance
				InputPulse inputPulse =  inputPulseSequence.get(k);
							
				inputPulse.save(outputStream );
			}
								
		}finally {			
			
			if (outputStream  != null){
				outputStream.close();
			}
		}
	}
	
}
