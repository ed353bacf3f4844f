/*
 * Holds the left and right boundary choices, as combo-box indices, and the two reflection
 * coefficients. read parses them from a four-line config file and then copies them into the
 * frame's combo boxes and text fields. save first checks the frame's text fields, then writes the
 * current widget values back in that same line order. saveExec writes the stored values as a
 * commented block for the run file, with 1-based boundary types and a 0 to 1 range check. Both
 * save and saveExec need the frame to get their values.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

public class BoundaryConditions 
{
    /**
     * Zero-based combo-box index. saveExec adds 1 when writing it.
     */
    private Integer leftBoundary  = 0;
    private Integer rightBoundary = 0;
    private Double  reflectionCoefficientLeft  = 0.0;
    private Double  reflectionCoefficientRight = 0.0;
    private String basePath =  "";
    private GabyUIFrame frame = null;
    
    public BoundaryConditions()
    {    	
    }     
    public BoundaryConditions( GabyUIFrame frame)
    {
        this.frame = frame;
    }  
    
	public Integer getLeftBoundary() {
		return leftBoundary;
	}
	public void setLeftBoundary(Integer leftBoundary) {
		this.leftBoundary = leftBoundary;
	}
	public Integer getRightBoundary() {
		return rightBoundary;
	}
	public void setRightBoundary(Integer rightBoundary) {
		this.rightBoundary = rightBoundary;
	}
	public Double getReflectionCoefficientLeft() {
		return reflectionCoefficientLeft;
	}
	/**
	 * The value is stored before the 0 to 1 check runs, so the check's result does not stop the
	 * assignment.
	 */
	public void setReflectionCoefficientLeft(Double reflectionCoefficientLeft) {
		this.reflectionCoefficientLeft = reflectionCoefficientLeft;
		ValueRange vr = new ValueRange( 0.0d, 1.0d);
		vr.checkRange(frame, reflectionCoefficientLeft, "left reflection coefficient" );
	}
	public Double getReflectionCoefficientRight() {
		return reflectionCoefficientRight;
	}
	public void setReflectionCoefficientRight(Double reflectionCoefficientRight) {
		this.reflectionCoefficientRight = reflectionCoefficientRight;
		ValueRange vr = new ValueRange( 0.0d, 1.0d);
		vr.checkRange(frame, reflectionCoefficientRight, "right reflection coefficient" );
	}
    public void read(String path) 
    {
    	basePath = path;
		readConf(GabyUIFrame.boundaryConditionsFile);    	
    }  
    private void readConf(String fileName)
    {   	   	
    	// basePath must be set by read before this runs.
    	String path = basePath + fileName;
		BufferedReader  inputStream = null;
		try
		{
		     try
	    	{
				 	inputStream = new BufferedReader(new FileReader(path));		 
			        String line;
			        Integer value;
			        Double dValue;
			    	int index = 0;			 	
				 	while ((line = inputStream.readLine()) != null)
				 	{
				 		
				 		value = null;
				 		dValue = null;
				 		// Lines: left boundary, left reflection, right boundary, right reflection
				 		switch( index )
				 		{
				 		case 0:
				    		   // Integer.parseInt and Double.parseDouble throw
				    		   // NumberFormatException on bad text. It is not caught here, so it
				    		   // reaches the caller before the frame fields are updated.
				    		   value = Integer.parseInt( line );
				    		   leftBoundary = value;
				    	       break;
				 		case 1:
				 			   dValue = Double.parseDouble( line );
				 			   reflectionCoefficientLeft = dValue;
				 			   break;
				 		case 2:
				 			    value = Integer.parseInt( line );
					    		rightBoundary = value;
				 		        break;
				 		case 3:
				 			   dValue = Double.parseDouble( line );
				 			   reflectionCoefficientRight = dValue;
				 			   break;
			 			default:
			 			        break;
				 		}
				 		
				 		// Stops after four lines, so any further lines are ignored. A shorter file
				 		// leaves the rest at their old values.
				 		if( ++index == 4)
				 		{
				 			break;
				 		}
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
	    
	    // Pushes the values read, or the existing ones if reading failed, into the frame's
	    // widgets.
	    if( frame != null )
	    {
	    	frame.comboBox_left_bound.setSelectedIndex(leftBoundary);
	    	frame.comboBox_right_bound.setSelectedIndex(rightBoundary);
	    	frame.textField_reflectionCoefficientLeft.setText(reflectionCoefficientLeft.toString());	    	
	    	frame.textField_reflectionCoefficientRight.setText(reflectionCoefficientRight.toString());  	    		    
	    }
	}    
	
	public void save(String path) 
	{
		basePath = path ;
		saveConf(GabyUIFrame.boundaryConditionsFile);
	}
	
    private void saveConf(String fileName) 
    {    	   	
    	String path = basePath + fileName;
		PrintWriter outputStream = null; 
		if( frame != null )
		{
			try
			{
				// Both fields are parsed before the file is opened, so bad input shows a dialog
				// and leaves any existing file untouched.
				Double.parseDouble(frame.textField_reflectionCoefficientLeft.getText());
				Double.parseDouble(frame.textField_reflectionCoefficientRight.getText());
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(frame, "Invalid reflection coefficient", "Input error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		try
		{
			try 
		    { 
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
			// Writes in the same order readConf reads: left boundary, left coefficient, right
			// boundary, right coefficient.
			save( outputStream );
		}
		finally
		{
			if (outputStream != null) 
			{ 
				outputStream.close(); 
			} 
		}
	} 	
    private void save(PrintWriter outputStream)
    {   	   	    	

    	// Without a frame, nothing is written.
    	if( frame != null )
	    {
    		String sValue;
    		int index = frame.comboBox_left_bound.getSelectedIndex();
    		// A -1 index means nothing is selected, and then no boundary line is written.
    		if( index != -1)
    		{
    		    leftBoundary = index ; 
    		    outputStream.println(leftBoundary.toString());
    		}
    		sValue  = frame.textField_reflectionCoefficientLeft.getText();
    		// Updates the stored coefficient from the field text, and writes the text exactly as
    		// typed.
    		reflectionCoefficientLeft = Double.parseDouble(sValue);
    		outputStream.println( sValue );
    		
    		index = frame.comboBox_right_bound.getSelectedIndex();    		
    		if( index != -1)
    		{
    	        rightBoundary = index;
    	        outputStream.println(rightBoundary.toString());
    		}
    		
    		sValue  = frame.textField_reflectionCoefficientRight.getText();
    		reflectionCoefficientRight = Double.parseDouble(sValue);
    		outputStream.println( sValue );
	    }
    }     

    public void saveExec(PrintWriter outputStream, boolean includeComments)
    {
        ValueRange vr = new ValueRange( 0.0d, 1.0d);
        // The two checks run one after the other, so an out-of-range value on each side reports
        // both.
        boolean res1 =   vr.checkRange(frame, reflectionCoefficientLeft, "left reflection coefficient" );
        boolean res2 =   vr.checkRange(frame, reflectionCoefficientRight, "right reflection coefficient" );
        
        // If either coefficient is out of range, nothing is written.
        if( res1 && res2 )
        {
            if( includeComments )
            {
                outputStream.println("# ########### Boundary Conditions ############");
                outputStream.println("# 1: Absorbing BC   2: Perfectly reflecting BC   3: Perfectly Matched Layers (PML)   4: Periodic BC") ;
            }
            
            // Boundary types are written 1-based
            Integer value  = leftBoundary + 1;
            String line = value.toString();
            outputStream.print(line);
            if( includeComments )
            {
                outputStream.println("  # Left boundary");
            }
            else
            {
                outputStream.println();
            }
    
    
            // Index 1 is written as 2, the perfectly reflecting type in the comment header above.
            value = rightBoundary + 1;
            line = value.toString();
            outputStream.print(line);
            if( includeComments )
            {
                outputStream.println("  # Right boundary");
            }
            else
            {
                outputStream.println();
            }
    
           // This block puts both boundaries before both coefficients, unlike the config file,
           // which alternates them.
           line = reflectionCoefficientLeft.toString();
           if( includeComments )
           {
               line = line + "  # Left reflection coefficient" ;
           }
           outputStream.println(  line  );
    
           line = reflectionCoefficientRight.toString();
           if( includeComments )
           {
               line = line + "  # Right reflection coefficient" ;
           }
    
           outputStream.println(  line  );
        }
    }
}
