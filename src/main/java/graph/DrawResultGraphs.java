/*
 * Draws the result graphs for five panels: two time traces, two traces at chosen spatial points,
 * and one spatial profile. Each draw maps the panel to its own Primitive and an index from 0 to 4,
 * fetches one series per Y label from the frame's raw data buffer, and merges their value ranges
 * into one Amplitude. It then rescales by a power of ten, maps values to pixel rows, thins each
 * series to the drawing width and hands the rows and an axes descriptor to the inherited drawing
 * helpers. The label and colour lists built in the constructor are indexed by that same number, so
 * their order must stay T1, T2, Z1, Z2, space.
 */
package graph;

import geometry.GeometryCalc;
import geometry.GeometryGraphData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;

import ui.GabyUIFrame;

/**
 * Keeps one retained Primitive per result panel and refills it on each draw call, so callers can
 * repaint the stored shapes between draws.
 */
public class DrawResultGraphs extends DrawFunctionHelper {
	
	/**
	 * Each of these five holders is created once in the constructor, returned by its getter and
	 * emptied by clearGraphics or by drawGraphThree before refilling.
	 */
	private Primitive grdataZ1 = null;
	private Primitive grdataZ2 = null;
	private Primitive grdataT1 = null;
	private Primitive grdataT2 = null;
	private Primitive grdataSpace = null;
	
	/**
	 * The X offset is subtracted from the drawing width when sizing series, and both offsets are
	 * passed to drawAxes.
	 */
	int axesXoriginOffsetX0 = 20;
    int axesYoriginOffsetY0 = 20;
    
    /**
     * Only the first entry of each X array is the axis title; drawGraphThree may append a
     * power-of-ten suffix to a copy of it.
     */
    String T1namesX[] = { "Time [ps]" , };
    String T2namesX[] = { "Time [ps]" , };
    String Z1namesX[] = { "Time [ps]" , };
    String Z2namesX[] = { "Time [ps]" , };
    String spacenamesX[] = { "Distance [m]" , };
  	
    /**
     * Y labels both name the plotted series and route data collection: collectGraphDataThree
     * compares each label with the entry at a fixed position, so duplicate labels in one array
     * would send both series to the first matching branch.
     */
    String T1namesY[] = { "Ex", "Ey", };
    String T2namesY[] = { "Ex", "Ey", };
    /**
     * The Z1 and Z2 panels plot the same six quantities; they differ only in which spatial point
     * the combo box selects.
     */
    String Z1namesY[] = { "Ex", "Ey", "\u03c111", "\u03c122", "\u03c133", "\u03c144"  , };
    String Z2namesY[] = { "Ex", "Ey", "\u03c111", "\u03c122", "\u03c133", "\u03c144" , };
    /**
     * The seventh space series, "geom", is drawn from computed geometry rather than from the data
     * buffer.
     */
    String spacenamesY[] = { "Ex_z", "Ey_z", "\u03c111", "\u03c122", "\u03c133", "\u03c144", "geom" , };
    
    Color blue = new Color( 0 , 0 , 255);
    Color green = new Color( 0 , 255 , 0);
    Color red = new Color( 255 , 0 , 0);
    Color magenta = new Color( 255 , 0 , 255);
    Color yellow = new Color( 252 , 206 , 0);
    Color brown = new Color( 153 , 51 , 0);
    Color light_gray = new Color( 120 , 120 , 120 );
    Color cyan = new Color( 0 , 200 , 255 );
    
    /**
     * X colours colour the X title, one entry per X label.
     */
    Color[] T1namesX_color = { blue , };
    Color[] T2namesX_color = { blue , };
    Color[] Z1namesX_color = { blue , };
    Color[] Z2namesX_color = { blue , };
    Color[] spacenamesX_color = { blue , };
  	
    /**
     * Y colour arrays run parallel to the Y label arrays; drawGraphThree reads the colour at the
     * series index, so each must have at least as many entries as its label array.
     */
    Color[] T1namesY_color = { yellow, cyan , };
    Color[] T2namesY_color = { yellow, cyan , };
    Color[] Z1namesY_color = { yellow, cyan, red, blue, green, magenta , };
    Color[] Z2namesY_color = { yellow, cyan, red, blue, green, magenta , };
    /**
     * light_gray is the seventh space colour and pairs with the "geom" series.
     */
    Color[] spacenamesY_color = { yellow, cyan, red, blue, green, magenta, light_gray , };
    
    /**
     * Used only by the "geom" space series to compute the geometry profile on each draw.
     */
    private GeometryCalc geometryCalc = new GeometryCalc();
    
    /**
     * Outer index is the graph number 0..4 set in the constructor; the inner list holds that
     * graph's labels.
     */
    ArrayList<ArrayList<String>> axesXnames = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> axesYnames = new ArrayList<ArrayList<String>>();
    
    /**
     * Colour rows are added in the same order as the label rows so that the same graph number
     * reads matching lists.
     */
    ArrayList<ArrayList<Color>> axesXnameColors = new ArrayList<ArrayList<Color>>();
    ArrayList<ArrayList<Color>> axesYnameColors = new ArrayList<ArrayList<Color>>();
    
    /**
     * Builds the five holders and fills the four lookup tables with one row per graph, always in
     * the order T1, T2, Z1, Z2, space, so row i of every table belongs to graph number i.
     */
    public DrawResultGraphs() {	
		this.grdataZ1 = new Primitive(null, null , null);
		this.grdataZ2 = new Primitive(null, null , null);
		this.grdataT1 = new Primitive(null, null , null);
		this.grdataT2 = new Primitive(null, null , null);
		this.grdataSpace = new Primitive(null, null , null);
		
		ArrayList<String> row;
		ArrayList<Color> row_color;
		
		// Each row is added to its outer list before filling; the list holds the reference, so
		// filling afterwards is enough.
		row = new ArrayList<String>();
		this.axesXnames.add(row);
        Collections.addAll( row , T1namesX);
        row_color = new ArrayList<Color>();
        this.axesXnameColors.add(row_color);
        Collections.addAll( row_color, T1namesX_color);
        row = new ArrayList<String>();
        this.axesYnames.add(row);
        Collections.addAll( row , T1namesY);
        row_color = new ArrayList<Color>();
        this.axesYnameColors.add(row_color);
        Collections.addAll( row_color , T1namesY_color);
        
        row = new ArrayList<String>();
        this.axesXnames.add(row);
        Collections.addAll( row , T2namesX);
        row_color = new ArrayList<Color>();
        this.axesXnameColors.add(row_color);
        Collections.addAll( row_color, T2namesX_color);
        row = new ArrayList<String>();
        this.axesYnames.add(row);
        Collections.addAll( row , T2namesY);
        row_color = new ArrayList<Color>();
        this.axesYnameColors.add(row_color);
        Collections.addAll( row_color, T2namesY_color);
        
        row = new ArrayList<String>();
        this.axesXnames.add(row);
        Collections.addAll( row , Z1namesX);
        row_color = new ArrayList<Color>();
        this.axesXnameColors.add(row_color);
        Collections.addAll( row_color, Z1namesX_color);
        row = new ArrayList<String>();
        this.axesYnames.add(row);
        Collections.addAll( row , Z1namesY);
        row_color = new ArrayList<Color>();
        this.axesYnameColors.add(row_color);
        Collections.addAll( row_color, Z1namesY_color);
        
        row = new ArrayList<String>();
        this.axesXnames.add(row);
        Collections.addAll( row , Z2namesX);
        row_color = new ArrayList<Color>();
        this.axesXnameColors.add(row_color);
        Collections.addAll( row_color , Z2namesX_color);
        row = new ArrayList<String>();
        this.axesYnames.add(row);
        Collections.addAll( row , Z2namesY);
        row_color = new ArrayList<Color>();
        this.axesYnameColors.add(row_color);
        Collections.addAll( row_color, Z2namesY_color);
        
        // Space rows are added last and become index 4, the number drawGraphThree uses for
        // ResultPanelSpace.
        row = new ArrayList<String>();
        this.axesXnames.add(row);
        Collections.addAll( row , spacenamesX);
        row_color = new ArrayList<Color>();
        this.axesXnameColors.add(row_color);
        Collections.addAll( row_color, spacenamesX_color);
        row = new ArrayList<String>();
        this.axesYnames.add(row);
        Collections.addAll( row , spacenamesY);
        row_color = new ArrayList<Color>();
        this.axesYnameColors.add(row_color);
        Collections.addAll( row_color, spacenamesY_color);
	}
	
	/**
	 * Returns the live holder, not a copy, so callers see whatever the latest draw stored.
	 */
	public Primitive getGrdataZ1() {
		return grdataZ1;
	}

	public Primitive getGrdataZ2() {
		return grdataZ2;
	}

	public Primitive getGrdataT1() {
		return grdataT1;
	}

	public Primitive getGrdataT2() {
		return grdataT2;
	}
	
	public Primitive getGrdataSpace() {
		return grdataSpace;
	}
	
	/**
	 * Chooses a power of ten for each axis from the signed log10 of the maximum and divides the
	 * bounds by it, so tick labels stay near unit size. Example: maxY = 3500 gives log10 about
	 * 3.54, truncated to 3, so OM_y = 1000, maxY becomes 3.5 and the suffix is " [x 1E3]"; maxY =
	 * 0.00042 gives about -3.38, truncated to -3, then lowered by 2 to -5, so maxY becomes 42.0.
	 */
	private void orderOfMagnitude(Amplitude amplitude)
	{
		// A zero bound has no logarithm, so its exponent is left null; a null max exponent skips
		// rescaling entirely.
		if ( amplitude.minY == 0)
		{
			amplitude.minY_OM = null;
		}
		else if ( amplitude.minY > 0)
		{
			amplitude.minY_OM = Math.log10(amplitude.minY);
		}
		else
		{
			// Negative bounds use the log of their magnitude, negated, so the sign is carried into
			// the exponent.
			amplitude.minY_OM = -Math.log10( -amplitude.minY );
		}
		
		if ( amplitude.maxY == 0)
		{
			amplitude.maxY_OM = null;
		}
		else if ( amplitude.maxY > 0)
		{
			amplitude.maxY_OM = Math.log10(amplitude.maxY);
		}
		else
		{
			amplitude.maxY_OM = -Math.log10( -amplitude.maxY );
		}
		
		if ( amplitude.minX == 0)
		{
			amplitude.minX_OM = null;
		}
		else if ( amplitude.minX > 0)
		{
			amplitude.minX_OM = Math.log10(amplitude.minX);
		}
		else
		{
			amplitude.minX_OM = -Math.log10( -amplitude.minX );
		}
		

		
		if ( amplitude.maxX == 0)
		{
			amplitude.maxX_OM = null;
		}
		else if ( amplitude.maxX > 0)
		{
			amplitude.maxX_OM = Math.log10(amplitude.maxX);
		}
		else
		{
			amplitude.maxX_OM = -Math.log10( -amplitude.maxX );
		}
		

		// Only the two max exponents pick the scale; the min exponents are computed but not read
		// here.
		if ( amplitude.maxX_OM != null && amplitude.maxY_OM != null )
		{
			// intValue truncates toward zero, so 3.54 becomes 3 and -3.38 becomes -3.
			Integer mulX = amplitude.maxX_OM.intValue();
			Integer mulY = amplitude.maxY_OM.intValue();
			
			// The extra lowering by 2 for negative exponents leaves small values scaled up to a
			// two- or three-digit range instead of below one.
			if (mulX < 0)
				mulX = mulX - 2;
			
			if (mulY < 0)
				mulY = mulY - 2;
			
			amplitude.OM_x = Math.pow(10, mulX.doubleValue() );
			amplitude.OM_y = Math.pow(10, mulY.doubleValue() );
			
			// With an exponent of 0 the factor is 1.0, so bounds stay as they are and no suffix is
			// set in this branch.
			if ( amplitude.OM_x != 1.0 )
			{
				amplitude.OM_x_multiplier = new StringBuilder(" [x 1E").append( mulX.toString() ).append("]").toString();
				amplitude.minX = amplitude.minX / amplitude.OM_x;
				amplitude.maxX = amplitude.maxX / amplitude.OM_x;
			}
			
			if ( amplitude.OM_y != 1.0 )
			{
				amplitude.OM_y_multiplier = new StringBuilder(" [x 1E").append( mulY.toString() ).append("]").toString();
				amplitude.minY = amplitude.minY / amplitude.OM_y;
				amplitude.maxY = amplitude.maxY / amplitude.OM_y;
			}
		}
		else
		{
			// When either max is zero, both axes fall back to no scaling and empty suffixes, which
			// the caller tests with isEmpty.
			amplitude.OM_x = 1.0;
			amplitude.OM_y = 1.0;
			amplitude.OM_x_multiplier = "";
			amplitude.OM_y_multiplier = "";
		}
	}
	
	/**
	 * Empties all five holders at once, for example before a new result set is shown.
	 */
	public void clearGraphics()
    {
		grdataZ1.removeAll(); 
		grdataZ2.removeAll();  
		grdataT1.removeAll();  
		grdataT2.removeAll();  
		grdataSpace.removeAll(); 
    }
	
	/**
	 * Redraws one result panel: picks the holder and graph number from the panel's class, collects
	 * every series, rescales and maps it to pixels, thins it to the drawing width, draws it, and
	 * finally draws axes whose tick values follow the same scaling.
	 */
	public void drawGraphThree( Graphics2D gc, ResultPanelAbstract panelDraw, GraphSpinnersInfo graphSpinnersInfo, GabyUIFrame frame, 
			int smallDivNumberX, int bigDivIncrementX, int smallDivNumberY, int bigDivIncrementY)
	{
		int graphicsNumber;
		
		// Nothing is drawn until the raw data buffer reports it is initialized.
		if ( ! frame.dataBufferThreeRaw.isInitialized() )
			return;
		
		// The same scale pair goes to calcDrawingArea, drawFunctionDataThree and drawAxes, so data
		// and axes share one area.
		Double scaleY = 0.5;
		Double scaleX = 0.75;
		
		Primitive grdata = null;
		
		graphicsNumber = -1;
		boolean zoomCheckBox = false;
		
		// The graph number chosen here indexes the label and colour tables and selects the switch
		// case in collectGraphDataThree.
		if ( panelDraw != null )
		{
			if ( panelDraw instanceof ResultPanelT1 )
			{
				grdata = grdataT1;
				graphicsNumber = 0;
			}
			else	if ( panelDraw instanceof ResultPanelT2 )
			{
				grdata = grdataT2;
				graphicsNumber = 1;
			}
			else	if ( panelDraw instanceof ResultPanelZ1 )
			{
				grdata = grdataZ1;
				graphicsNumber = 2;
			}
			else	if ( panelDraw instanceof ResultPanelZ2 )
			{
				grdata = grdataZ2;
				graphicsNumber = 3;
			}
			else	if ( panelDraw instanceof ResultPanelSpace )
			{
				grdata = grdataSpace;
				graphicsNumber = 4;
				// Zoom applies only to the space panel; the other panels always fit their whole
				// series into the width.
				zoomCheckBox = frame.chckbxZoomSpace.isSelected();
			}
			
			// An unknown panel type leaves grdata null, and the method returns without drawing.
			if ( grdata != null )
				grdata.removeAll();
		}
		
		if ( grdata == null || panelDraw == null )
			return;
		
		Double incrementValueBigDivX;
		
		grdata.removeAll();
		
		ArrayList<String> namesX = axesXnames.get(graphicsNumber);
		ArrayList<String> namesY = axesYnames.get(graphicsNumber);
		
		ArrayList<Color> namesXColor = axesXnameColors.get(graphicsNumber);
		ArrayList<Color> namesYColor = axesYnameColors.get(graphicsNumber);
		
		graphSpinnersInfo.getZoomValue(graphicsNumber);
		// Only the slider value is used; it becomes the first sample index when zoom is on.
		int slideValue = graphSpinnersInfo.getSlideValue(graphicsNumber);
		graphSpinnersInfo.getSpinnerZoomMaxValue();
		graphSpinnersInfo.getSpinnerSliderMaxValue(graphicsNumber);
		graphSpinnersInfo.getSpinnerZoomValueChanged(graphicsNumber);
		graphSpinnersInfo.getSpinnerSliderStepValue();
		
		Double firstValueBigDivX = null;
		incrementValueBigDivX = null;
		Double firstValueBigDivY = null;
		Double incrementValueBigDivY = null;
	
	    Point origin = new Point();
	    Point extent = new Point();
	    // calcDrawingArea fills origin and extent in place, and the pixel bounds below are read
	    // from them.
	    calcDrawingArea( panelDraw , scaleX, scaleY, origin, extent);
			
		int drawAreaY0 = (int) origin.getY();
		int drawAreaYn = (int) extent.getY();
		int drawAreaX0 = (int) origin.getX();
		int drawAreaXn = (int) extent.getX();
		
		// The usable pixel width sets both how many samples are requested from the buffer and the
		// upper limit on points drawn per series.
		int drawAreaSpanX = drawAreaXn - drawAreaX0 - axesXoriginOffsetX0;
		
		ArrayList<ArrayList<PairDots>> data = new ArrayList<ArrayList<PairDots>>();
		
		// The first series sets the amplitude and the first X tick value; later series only widen
		// the amplitude through collectGraphDataContinueThree.
		boolean first = true;

		Amplitude amplitude = new Amplitude();
		
		for (int graphIndex = 0; graphIndex < namesY.size(); graphIndex++)
		{

			ArrayList<PairDots> row = new ArrayList<PairDots>();
			data.add(row);
			String graphName = namesY.get(graphIndex);
			
			if ( first )
			{
				// A null result from the first series means nothing could be collected, for
				// example no spatial point chosen or no matching data, so the panel is left empty.
				firstValueBigDivX = collectGraphDataThree( frame, graphicsNumber, row , drawAreaSpanX , amplitude, graphName);
				
				if (firstValueBigDivX == null )
				{
					return;
				}
				else
				{
					first = false;
				}
			}
			else 
			{
				// Later series may come back empty; their rows stay empty and are skipped when
				// drawing, but still take up a colour slot.
				collectGraphDataContinueThree( frame, graphicsNumber, row , drawAreaSpanX , amplitude, graphName);
			}

		}
		
		String amplitudeText = amplitude.toString();
		int debugMarker = 0;
		
		// Reached only when namesY is empty, since a failed first series already returned.
		if ( first ) //no data
		{
			return;
		}
		
		// Rescales the shared bounds, so the rows are divided by the same OM_y just below to keep
		// data and bounds in the same units.
		orderOfMagnitude(amplitude);
		
		if ( amplitude.OM_y != 1.0 )
		{
			for( ArrayList<PairDots> row : data )
			{
				int size = row.size();
				for ( int k = 0 ; k < size; k++ )
				{
					PairDots pairDots = row.get(k);
					pairDots.setMinValue( pairDots.getMinValue() / amplitude.OM_y );
					pairDots.setMaxValue( pairDots.getMaxValue() / amplitude.OM_y );
				}
			}
		}
		
		// Maps each value to a pixel row linearly between drawAreaY0 and drawAreaYn plus insetY.
		// Example: a span of 200 pixels, minY 0, maxY 10 and drawAreaY0 20 place the value 5 at
		// 200 * 5 / 10 + 20 = 120.
		for( ArrayList<PairDots> row : data )
		{
			int size = row.size();
			for ( int k = 0 ; k < size; k++ )
			{
				// A flat range would divide by zero, so every point is put on the first pixel row
				// instead.
				if ( ( amplitude.maxY.doubleValue() - amplitude.minY.doubleValue() ) == 0.0 )
				{
					double valueD = (double) drawAreaY0;
					PairDots pairDots = row.get(k);
					pairDots.setMinValue( valueD );
					pairDots.setMaxValue( valueD );
				}
				else
				{
					PairDots pairDots = row.get(k);
					double valueDmin = ( (double) ( drawAreaYn - drawAreaY0 + insetY ) * ( pairDots.getMinValue() - amplitude.minY ) / ( amplitude.maxY - amplitude.minY ) + drawAreaY0);
					double valueDmax = ( (double) ( drawAreaYn - drawAreaY0 + insetY ) *	( pairDots.getMaxValue() - amplitude.minY ) / ( amplitude.maxY - amplitude.minY ) + drawAreaY0);
					pairDots.setMinValue( valueDmin );
					pairDots.setMaxValue( valueDmax );
				}
			}
		}
		
		String formatDivTextX = "%.3f";
		String formatDivTextY = "%.3f";
		int realNumberData = 0;
		int start = 0;
		
		// With zoom on, drawing starts at the slider's sample index rather than at 0.
		if ( zoomCheckBox )
		{
			start = slideValue;
		}
		
		int index = 0;
		
		// Brings the collected first X tick into the rescaled X units; it is replaced further down
		// whenever the first row has data.
		if ( amplitude.OM_x != 1.0 )
		{
			firstValueBigDivX /= amplitude.OM_x;
		}
		
		// index counts series in label order so each row gets its matching colour, and empty rows
		// still advance it.
		for( ArrayList<PairDots> row : data )
		{
			int length =  row.size();
			if ( length == 0 )
			{
				index++;
				continue;
			}
			
			ArrayList<PairDots> newRow = new ArrayList<PairDots>();
			
			Double skip = 0.0;
			
			if ( zoomCheckBox )
			{
				skip = 1.0;
			}
			else
			{
				// Without zoom the step fits the whole series into the width. Example: 2000
				// samples over 500 pixels gives a step of 4, so indices 0, 4, 8 and so on are
				// drawn, at most 500 points.
				skip = Double.valueOf(length) / Double.valueOf(drawAreaSpanX);
			}
			
			// Caps each series at one point per pixel column, which also bounds a zoomed series
			// that starts at the slider.
			int countMax = drawAreaSpanX;
			
			int count = 0;
			int debugCount = 0;
			
			// k is fractional, so with a step below 1 the same index is taken more than once and
			// short series are stretched.
			for( double k = start; k < length; k += skip )
			{
				// Time and spatial-point graphs simply take the sample at the truncated index.
				if ( graphicsNumber != 4 )
				{
					newRow.add( row.get( Double.valueOf(k).intValue() ) );
					count++;
					if ( count >= countMax )
						break;
				}
				else 
				{
					// For the first six space series each point becomes the envelope of its whole
					// step window, so thinning does not lose narrow peaks or dips.
					if ( index <= 5) //Ex, Ey, rho
					{
						// Clones keep the envelope from writing into the buffered pairs.
						PairDots pair = row.get( Double.valueOf(k).intValue() ).clone();
						debugCount++;
						
						Double min = pair.getMinValue();
						Double max = pair.getMaxValue();
						
						// Starts at the index after k and walks to just below k + skip. Example: k
						// = 4 and skip = 4 visit 5, 6 and 7, so the point covers indices 4 to 7.
						double n = Double.valueOf(k).intValue() + 1;
						
						for ( ; n < k + skip ; n = n + 1.0 )
						{
							int index_c = Double.valueOf(n).intValue();
							// Stops at the end of the row so the last window can be shorter than
							// the step.
							if ( index_c >= length )
								break;
							
							debugCount++;
							PairDots pair_c = row.get( index_c ).clone();
							Double min_c = pair_c.getMinValue();
							Double max_c = pair_c.getMaxValue();
							
							if ( min_c < min )
								min = min_c;
							
							if ( max_c > max )
								max = max_c;
						}
						
						PairDots pair_new = new PairDots( min, max );
						newRow.add( pair_new );
						count++;
						if ( count >= countMax )
							break;
					}
					else
					{
						// The "geom" series, index 6, is sampled directly without an envelope.
						newRow.add( row.get( Double.valueOf(k).intValue() ) );
						count++;
						if ( count >= countMax )
							break;
					}
				}
			}
			
			// Holds the count of the last drawn series and is passed to drawAxes.
			realNumberData = newRow.size();
			
			drawFunctionDataThree( grdata , panelDraw, scaleX, scaleY, newRow , namesYColor.get(index) );
			
			index++;
		}
		
		
		ArrayList<String> nameXArray = null;
		ArrayList<String> nameYArray = null;
		
		ArrayList<Color> nameXColorArray = null;
		ArrayList<Color> nameYColorArray = null;
		
		// The tables are copied so the multiplier suffix added below does not pile up in the
		// shared lists on every redraw.
		nameXArray = (ArrayList<String>) axesXnames.get(graphicsNumber).clone();
		nameYArray = (ArrayList<String>) axesYnames.get(graphicsNumber).clone();
		
		nameXColorArray = (ArrayList<Color>) axesXnameColors.get(graphicsNumber).clone();
		nameYColorArray = (ArrayList<Color>) axesYnameColors.get(graphicsNumber).clone();
		
		if ( ! amplitude.OM_x_multiplier.isEmpty() )
		{
			nameXArray.add(amplitude.OM_x_multiplier);
			nameXColorArray.add(Color.BLUE);
		}
		
		if ( ! amplitude.OM_y_multiplier.isEmpty() )
		{
			nameYArray.add(amplitude.OM_y_multiplier);
			nameYColorArray.add(Color.BLUE);
		}
		
		// Y ticks start at the rescaled minimum. Example: minY 0, maxY 10, 10 small divisions and
		// a big increment of 2 give 1 per small division and 2 per big one.
		firstValueBigDivY = amplitude.minY;
		Double oneSmallDivValueY =  (amplitude.maxY - amplitude.minY ) / smallDivNumberY;
		incrementValueBigDivY = oneSmallDivValueY * bigDivIncrementY;
		
		incrementValueBigDivX = 0.0;
		
		// X tick spacing is computed from the first series' length, which assumes the series share
		// one X range.
		if ( data.size() > 0 )
		{
			ArrayList<PairDots> row = data.get(0);
			if ( row.size() > 0 )
			{
				int length =  row.size();
				if ( length > 0 )
				{
					// When zoomed, one sample is drawn per pixel instead of length / span, so the
					// tick value is divided by that step. Example: 2000 samples over 500 pixels
					// give a step of 4; a range of 100 over 10 small divisions with an increment
					// of 5 gives 50 / 4 = 12.5.
					if (zoomCheckBox)
					{
						double skip = Double.valueOf(length) / drawAreaSpanX;
						Double oneSmallDivValueX = (amplitude.maxX - amplitude.minX ) / smallDivNumberX;
						incrementValueBigDivX = oneSmallDivValueX * bigDivIncrementX / skip;
					}
					else
					{
						Double oneSmallDivValueX = (amplitude.maxX - amplitude.minX ) / smallDivNumberX;
						incrementValueBigDivX = oneSmallDivValueX * bigDivIncrementX;
					}
					
					// The first X tick moves with the slider in proportion to the samples skipped.
					// Example: start 500 of 2000 samples moves it a quarter of the range past
					// minX.
					firstValueBigDivX = amplitude.minX + ( amplitude.maxX - amplitude.minX ) * ( Double.valueOf(start) / (double)(length) );
				}
			}
		}	
				
		Double firstValueBigDivXCalculated = firstValueBigDivX;
		Double incrementValueBigDivXCalculated = incrementValueBigDivX;
	
		
		String formatDivTextXCalculated = formatDivTextX;
		String formatDivTextYCalculated = formatDivTextY;
        
        GraphAxesDescriptor graphAxesDescriptor = new GraphAxesDescriptor( nameXArray, nameYArray,
        		nameXColorArray, nameYColorArray, 15, 30, -25, -24,
	             smallDivNumberX, bigDivIncrementX,
	             firstValueBigDivXCalculated, incrementValueBigDivXCalculated,
	             smallDivNumberY, bigDivIncrementY,
	             firstValueBigDivY, incrementValueBigDivY,
	             formatDivTextXCalculated, formatDivTextYCalculated);
        
        
        
        // Draws axes into the same holder as the series, so clearing the holder removes both.
        drawAxes( gc, grdata, panelDraw, axesXoriginOffsetX0, axesYoriginOffsetY0, scaleX, scaleY, graphAxesDescriptor , realNumberData);
        
        
        return;
	}
	
	/**
	 * Appends one series to row, overwrites amplitude with its ranges and returns its first X tick
	 * value, or null when the graph number, spatial point or label gives no data. The label is
	 * matched by position against the graph's Y label list.
	 */
	private Double collectGraphDataThree( GabyUIFrame frame  , int graphicsNumber, ArrayList<PairDots> row, int drawAreaSpanX, Amplitude amplitude, String graphName )
	{
		Double firstValueBigDivX = null;
		
				
		// Combo index 0 maps to -1, and the Z1 and Z2 cases then return null.
		int spatialPointZ1 = frame.comboBox_spatialPointZ1.getSelectedIndex() - 1;
		int spatialPointZ2 = frame.comboBox_spatialPointZ2.getSelectedIndex() - 1;
			
		ArrayList<String> yNames = axesYnames.get(graphicsNumber);
		
		switch ( graphicsNumber)
		{
		case 0:	//T1

			// Each time series asks the buffer for a version sized to the pixel width and copies
			// its ranges from the matching DataInfo.
			if ( graphName.equals( yNames.get( 0 )) ) //Ex
			{
				row.addAll( frame.dataBufferThreeRaw.getTime1_Ex(drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime1_Ex_dataInfo();
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 1 )) ) //Ey
			{
				row.addAll( frame.dataBufferThreeRaw.getTime1_Ey(drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime1_Ey_dataInfo();
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			
			// A label that matches no branch falls through to the final return of null.
			break;
			
		case 1:	//T2
			if ( graphName.equals( yNames.get( 0 )) ) //Ex
			{
				row.addAll( frame.dataBufferThreeRaw.getTime2_Ex(drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime2_Ex_dataInfo();
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 1 )) ) //Ey
			{
				row.addAll( frame.dataBufferThreeRaw.getTime2_Ey(drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime2_Ey_dataInfo();
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			
			break;
			
		case 2:	//Z1
			if ( spatialPointZ1 < 0)
				return firstValueBigDivX;
			
			if ( graphName.equals( yNames.get( 0 )) ) //Ex
			{
				// Z1 and Z2 read the same buffer getters and differ only in the spatial point
				// passed.
				row.addAll( frame.dataBufferThreeRaw.getTime_Ex_z( spatialPointZ1, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_Ex_z_dataInfo(spatialPointZ1);
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 1 )) ) //Ey
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_Ey_z( spatialPointZ1, drawAreaSpanX) );
				
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_Ey_z_dataInfo( spatialPointZ1 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 2 )) ) //rho 11
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho11_z( spatialPointZ1, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho11_z_dataInfo( spatialPointZ1 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 3 )) ) //rho 22
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho22_z( spatialPointZ1, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho22_z_dataInfo( spatialPointZ1 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 4 )) ) //rho 33
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho33_z( spatialPointZ1, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho33_z_dataInfo( spatialPointZ1 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 5 )) ) //rho 44
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho44_z( spatialPointZ1, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho44_z_dataInfo( spatialPointZ1 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			
			break;
			
		case 3:	//Z2
			
			if ( spatialPointZ2 < 0)
				return firstValueBigDivX;
			
			if ( graphName.equals( yNames.get( 0 )) ) //Ex
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_Ex_z( spatialPointZ2, drawAreaSpanX) );
				
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_Ex_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 1 )) ) //Ey
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_Ey_z( spatialPointZ2, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_Ey_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 2 )) ) //rho 11
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho11_z( spatialPointZ2, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho11_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 3 )) ) //rho 22
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho22_z( spatialPointZ2, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho22_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 4 )) ) //rho 33
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho33_z( spatialPointZ2, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho33_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			else if ( graphName.equals( yNames.get( 5 )) ) //rho 44
			{
				row.addAll( frame.dataBufferThreeRaw.getTime_rho44_z( spatialPointZ2, drawAreaSpanX) );
				DataInfo dataInfo = frame.dataBufferThreeRaw.getTime_rho44_z_dataInfo( spatialPointZ2 );
				amplitude.copy( dataInfo.amplitude );
				firstValueBigDivX = dataInfo.firstValueBigDivX;
				return firstValueBigDivX;
			}
			
			break;
			
		case 4:	//Space
			
			// The space graph is built only when the frame reports four levels; otherwise it
			// returns null.
			Double discretization = frame.geometryHelper.getGeometryCommonParameters().getDiscretization();
			Integer numberOfLevels = frame.getNumberLevels();
			if ( numberOfLevels.intValue() == 4 )
			{
			
				ArrayList<ArrayList<PairDots>> s = frame.dataBufferThreeRaw.getS();
				ArrayList<ArrayList<PairDots>> u = frame.dataBufferThreeRaw.getU();
				ArrayList<PairDots> stmp = frame.dataBufferThreeRaw.getStmp();
				frame.dataBufferThreeRaw.getStmp_dataInfo();
				ArrayList<PairDots> Ex_z = frame.dataBufferThreeRaw.getEx_z();
				DataInfo dataInfoEx_z  = frame.dataBufferThreeRaw.getEx_z_dataInfo();
				ArrayList<PairDots> Ey_z = frame.dataBufferThreeRaw.getEy_z();
				DataInfo dataInfoEy_z  = frame.dataBufferThreeRaw.getEy_z_dataInfo();
				
				// All five buffers must be filled, because the density series combine s, u and
				// stmp element by element.
				if ( !s.isEmpty() && !u.isEmpty() && !stmp.isEmpty() && !Ex_z.isEmpty() && !Ey_z.isEmpty()   )
				{
					// Entries 12 to 14 of stmp pair with entries 0 to 2 of u and s, forming the
					// three components 13, 14 and 15 used in every density formula.
					PairDots S13_tmp = stmp.get(12);
					PairDots S14_tmp = stmp.get(13);
					PairDots S15_tmp = stmp.get(14);
					ArrayList<PairDots> U13_z = u.get(0);
					ArrayList<PairDots> U14_z = u.get(1);
					ArrayList<PairDots> U15_z = u.get(2);
					ArrayList<PairDots> S13 = s.get(0);
					ArrayList<PairDots> S14 = s.get(1);
					ArrayList<PairDots> S15 = s.get(2);
					// The length of S13 sets the sample count for every space series and is the
					// target length for the geometry resampling.
					int ro_size = S13.size();
					Double maxXS = frame.dataBufferThreeRaw.getMaxXS();
					
					if ( graphName.equals( yNames.get( 0 )) ) //Ex
					{
						row.addAll( Ex_z );
						amplitude.copy( dataInfoEx_z.amplitude );
						// Ex and Ey use the buffered ranges, but X is reset to run from 0 to
						// ro_size * discretization.
						amplitude.minX = 0.0;
						amplitude.maxX = ( (double) ro_size * discretization);
						return (dataInfoEx_z.firstValueBigDivX * discretization);
					}
					else if ( graphName.equals( yNames.get( 1 )) ) //Ey
					{
						row.addAll( Ey_z );
						amplitude.copy( dataInfoEy_z.amplitude );
						amplitude.minX = 0.0;
						amplitude.maxX = ( (double) ro_size * discretization);
						return (dataInfoEy_z.firstValueBigDivX * discretization);
					}
					else if ( graphName.equals( yNames.get( 2 )) ) //rho 11
					{
						Double rmin = null, rmax = null;
						ArrayList<PairDots> res = new ArrayList<PairDots>();
						
						for ( int k = 0 ; k < ro_size; k++ )
						{
							Double RO_min, RO_max;
							// With c13 = S13[k] + S13_tmp * U13_z[k], and c14 and c15 formed the
							// same way, rho11 = (3 - 6 c13 - 2 sqrt3 c14 - sqrt6 c15) / 12.
							// Minimum and maximum are each computed from their own parts; with all
							// c at 0 this gives 0.25.
							RO_min = (3.0 - 6.0 * (S13.get(k).getMinValue() + S13_tmp.getMinValue() * U13_z.get(k).getMinValue()) -
									2.0*Math.sqrt(3.0) * ( S14.get(k).getMinValue() + S14_tmp.getMinValue() * U14_z.get(k).getMinValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMinValue() + S15_tmp.getMinValue() * U15_z.get(k).getMinValue() ) )/ 12.0;
							
							RO_max = (3.0 - 6.0 * (S13.get(k).getMaxValue() + S13_tmp.getMaxValue() * U13_z.get(k).getMaxValue()) -
									2.0*Math.sqrt(3.0) * ( S14.get(k).getMaxValue() + S14_tmp.getMaxValue() * U14_z.get(k).getMaxValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMaxValue() + S15_tmp.getMaxValue() * U15_z.get(k).getMaxValue() ) )/ 12.0;
							
							PairDots RO = new PairDots( RO_min , RO_max );
							res.add(RO);
							
							// The first sample seeds the range and later samples widen it; the
							// found range becomes the Y bounds.
							if ( rmin == null )
							{
								rmin = RO_min.doubleValue();
								rmax = RO_max.doubleValue();
							}
							else
							{
								if ( RO_min < rmin  ) { rmin = RO_min.doubleValue(); }
								if ( RO_max > rmax  ) { rmax = RO_max.doubleValue(); }
							}
						}
						
						row.addAll( res );
						amplitude.minY = rmin.doubleValue();
						amplitude.maxY = rmax.doubleValue();
						amplitude.minX = 0.0;
						// Density series span X from 0 to maxXS * discretization rather than
						// ro_size * discretization.
						amplitude.maxX = maxXS * discretization;
						return (dataInfoEx_z.firstValueBigDivX * discretization);
					}
					else if ( graphName.equals( yNames.get( 3 )) ) //rho 22
					{
						Double rmin = null, rmax = null;
						ArrayList<PairDots> res = new ArrayList<PairDots>();
						
						for ( int k = 0 ; k < ro_size; k++ )
						{
							Double RO_min, RO_max;
							// rho22 is the same as rho11 with the sign of the c13 term flipped, so
							// both give 0.25 when all components are 0.
							RO_min = (3.0 + 6.0 * (S13.get(k).getMinValue() + S13_tmp.getMinValue() * U13_z.get(k).getMinValue()) -
									2.0*Math.sqrt(3.0) * ( S14.get(k).getMinValue() + S14_tmp.getMinValue() * U14_z.get(k).getMinValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMinValue() + S15_tmp.getMinValue() * U15_z.get(k).getMinValue() ) )/ 12.0;
							
							RO_max = (3.0 + 6.0 * (S13.get(k).getMaxValue() + S13_tmp.getMaxValue() * U13_z.get(k).getMaxValue()) -
									2.0*Math.sqrt(3.0) * ( S14.get(k).getMaxValue() + S14_tmp.getMaxValue() * U14_z.get(k).getMaxValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMaxValue() + S15_tmp.getMaxValue() * U15_z.get(k).getMaxValue() ) )/ 12.0;
							
							PairDots RO = new PairDots( RO_min , RO_max );
							res.add(RO);
							
							if ( rmin == null )
							{
								rmin = RO_min.doubleValue();
								rmax = RO_max.doubleValue();
							}
							else
							{
								if ( RO_min < rmin  ) { rmin = RO_min.doubleValue(); }
								if ( RO_max > rmax  ) { rmax = RO_max.doubleValue(); }
							}
						}
						
						row.addAll( res );
						amplitude.minY = rmin.doubleValue();
						amplitude.maxY = rmax.doubleValue();
						amplitude.minX = 0.0;
						amplitude.maxX = maxXS * discretization;
						return (dataInfoEx_z.firstValueBigDivX * discretization);
					}
					else if ( graphName.equals( yNames.get( 4 )) ) //rho 33
					{
						Double rmin = null, rmax = null;
						ArrayList<PairDots> res = new ArrayList<PairDots>();
						
						for ( int k = 0 ; k < ro_size; k++ )
						{
							Double RO_min, RO_max;
							// rho33 = (3 + 4 sqrt3 c14 - sqrt6 c15) / 12; it does not use c13.
							RO_min = (3.0 + 4.0*Math.sqrt(3.0) * ( S14.get(k).getMinValue() + S14_tmp.getMinValue() * U14_z.get(k).getMinValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMinValue() + S15_tmp.getMinValue() * U15_z.get(k).getMinValue() ) )/ 12.0;
							
							RO_max = (3.0 + 4.0*Math.sqrt(3.0) * ( S14.get(k).getMaxValue() + S14_tmp.getMaxValue() * U14_z.get(k).getMaxValue() ) -
									Math.sqrt(6.0) * ( S15.get(k).getMaxValue() + S15_tmp.getMaxValue() * U15_z.get(k).getMaxValue() ) )/ 12.0;
							
							PairDots RO = new PairDots( RO_min , RO_max );
							res.add(RO);
							
							if ( rmin == null )
							{
								rmin = RO_min.doubleValue();
								rmax = RO_max.doubleValue();
							}
							else
							{
								if ( RO_min < rmin  ) { rmin = RO_min.doubleValue(); }
								if ( RO_max > rmax  ) { rmax = RO_max.doubleValue(); }
							}
						}
						
						row.addAll( res );
						amplitude.minY = rmin.doubleValue();
						amplitude.maxY = rmax.doubleValue();
						amplitude.minX = 0.0;
						amplitude.maxX = maxXS * discretization;
						return (dataInfoEx_z.firstValueBigDivX * discretization);
					}
					
					else if ( graphName.equals( yNames.get( 5 )) ) //rho 44
					{
						Double rmin = null, rmax = null;
						ArrayList<PairDots> res = new ArrayList<PairDots>();
						
						for ( int k = 0 ; k < ro_size; k++ )
						{
							Double RO_min, RO_max;
							// rho44 = (1 + sqrt6 c15) / 12, which gives 1/12 when c15 is 0.
							RO_min = (1.0 + Math.sqrt(6.0)*(
									S15.get(k).getMinValue() + S15_tmp.getMinValue() * U15_z.get(k).getMinValue() ) )/ 12.0;
							
							RO_max = (1.0 + Math.sqrt(6.0)*(
									S15.get(k).getMaxValue() + S15_tmp.getMaxValue() * U15_z.get(k).getMaxValue() ) )/ 12.0;
							
							PairDots RO = new PairDots( RO_min , RO_max );
							res.add(RO);
							
							if ( rmin == null )
							{
								rmin = RO_min.doubleValue();
								rmax = RO_max.doubleValue();
							}
							else
							{
								if ( RO_min < rmin  ) { rmin = RO_min.doubleValue(); }
								if ( RO_max > rmax  ) { rmax = RO_max.doubleValue(); }
							}
						}
						
						row.addAll( res );
						amplitude.minY = rmin.doubleValue();
						amplitude.maxY = rmax.doubleValue();
						amplitude.minX = 0.0;
						amplitude.maxX = maxXS * discretization;
						return (dataInfoEx_z.firstValueBigDivX * discretization);
					}
					else if ( graphName.equals( yNames.get( 6 )) ) //geom
					{
						// The geometry profile is resampled to the same length as the density
						// series so it lines up with them along the X axis.
						int sizeOfGeomGraph = ro_size;
						Double xmin = null, xmax = null, ymin = null, ymax = null;
						ArrayList<PairDots> res = new ArrayList<PairDots>();
						
						// Computes the geometry from the frame's current common parameters on
						// every draw.
						GeometryGraphData geometryGraphData = geometryCalc.calcGeometry( frame.geometryHelper.getGeometryCommonParameters(),
						frame, null, true );
						
						ArrayList<ArrayList<Double>> graphData = geometryGraphData.getGraphDataLimited();
						
						int size = graphData.size();	
					
						ArrayList<ArrayList<Double>> graphDataLimited = new ArrayList<ArrayList<Double>>();
						
						// When there are more geometry points than ro_size, roughly every
						// skip_d-th point is kept until k reaches the end.
						if ( size > sizeOfGeomGraph )
						{
							double size_d = (double) size;
							double sizeOfGeomGraph_d = (double) sizeOfGeomGraph;
							Double skip_d = size_d / sizeOfGeomGraph_d;
							int k = 0;
							int cnt = 0;
							
							while ( k < size)
							{
								graphDataLimited.add( graphData.get(k) );
								k = Double.valueOf( skip_d.doubleValue() * cnt ).intValue();
								cnt++;
							}
						}
						else
						{
							graphDataLimited.addAll( graphData );
						}
						
						int gsize = graphDataLimited.size();
						
						for ( int k = 0 ; k < gsize; k++ )
						{
							ArrayList<Double> xy = graphDataLimited.get(k);
							
							// Each entry holds x at position 0 and y at position 1; only y is
							// plotted, as a flat pair, while x is used only for the X range.
							Double x = xy.get(0);
							Double y = xy.get(1);
							
							PairDots RO = new PairDots( y , y );
							res.add(RO);
							
							if ( xmin == null )
							{
								xmin = x.doubleValue();
								xmax = x.doubleValue();
							}
							else
							{
								if ( x < xmin  ) { xmin = x.doubleValue(); }
								if ( x > xmax  ) { xmax = x.doubleValue(); }
							}
							
							if ( ymin == null )
							{
								ymin = y.doubleValue();
								ymax = y.doubleValue();
							}
							else
							{
								if ( y < ymin  ) { ymin = y.doubleValue(); }
								if ( y > ymax  ) { ymax = y.doubleValue(); }
							}
						}
						
						// Nearest-neighbour resampling keeps the step shape of the geometry
						// instead of blending neighbouring levels.
						ArrayList<PairDots> scaled = interpolateRepeat( res, ro_size );
						
						row.addAll( scaled );
						amplitude.minY = ymin.doubleValue();
						amplitude.maxY = ymax.doubleValue();
						// X bounds come from the geometry's own x values scaled by discretization.
						amplitude.minX = xmin * discretization;
						amplitude.maxX = xmax * discretization;
						return (amplitude.minX * discretization);
					}
					
				}
			}
			
			break;
			
		default:
			break;
		}
		
				
		return firstValueBigDivX;
	}
	
	
	/**
	 * Collects one more series without losing the ranges found so far: the collector overwrites
	 * the clone it is given, and the clone is then merged back into the running amplitude.
	 */
	private Double collectGraphDataContinueThree( GabyUIFrame frame, int graphicsNumber,
			ArrayList<PairDots> row, int drawAreaSpanX, Amplitude amplitude, String graphName )
	{
		Amplitude oldAmplitude = amplitude.clone();
		Double firstValueBigDivX = collectGraphDataThree( frame,
				graphicsNumber, row, drawAreaSpanX, oldAmplitude, graphName );
		
		amplitude.updateFromOtherAmplitude(oldAmplitude);
		
		return firstValueBigDivX;
	}
	
	/**
	 * Linearly interpolates data to about toNumber points, with min and max handled separately.
	 * Sampling starts at position scalingFactor, not 0. Example: 5 points to 2 gives a factor of
	 * 2.5; position 2.5 takes the midpoint of entries 2 and 3, and position 5.0 ends the loop, so
	 * one pair is returned.
	 */
	private ArrayList<PairDots> scale( ArrayList<PairDots> data, int toNumber )
	{
		ArrayList<PairDots> res = new ArrayList<PairDots>();
		
		int fromNumber = data.size();
		
		// Empty input returns an empty list before the factor is used.
		if ( fromNumber == 0 )
			return res;
		
		Double scalingFactor = Double.valueOf(fromNumber) / toNumber ;
				
		Double d = scalingFactor;
				
		for( ; true; )
		{
			int Ac = d.intValue();
			
			// Stops before reading past the last entry, since each step reads Ac and Ac + 1, so
			// the result can be shorter than toNumber.
			if ( Ac + 1 > fromNumber - 1)
			{
				return res;
			}

			// Af is the fractional part, the weight given to the next entry.
			double Af = d - Ac;
			
			PairDots ym_pair = data.get( Ac );
			PairDots yn_pair  = data.get( Ac + 1 );
			
			Double ym_min = ym_pair.getMinValue();
			Double ym_max = ym_pair.getMaxValue();
			
			Double yn_min = yn_pair.getMinValue();
			Double yn_max = yn_pair.getMaxValue();
			
			Double y_min =  ym_min + (yn_min - ym_min) * Af;
			Double y_max =  ym_max + (yn_max - ym_max) * Af;
			
			PairDots pair = new PairDots( y_min, y_max );
			res.add( pair );
			
			d = d + scalingFactor;
		}
	}
	
	/**
	 * Resamples data to about toNumber points by taking the nearest entry. Example: 4 points to 8
	 * gives a factor of 0.5; positions 0.5, 1.0, 1.5, 2.0 and 2.5 take entries 0, 1, 1, 2 and 2,
	 * and position 3.0 stops the loop, so five pairs come back.
	 */
	private ArrayList<PairDots> interpolateRepeat( ArrayList<PairDots> data, int toNumber )
	{
		ArrayList<PairDots> res = new ArrayList<PairDots>();
		
		int fromNumber = data.size();
		
		if ( fromNumber == 0 )
			return res;
		
		Double scalingFactor = Double.valueOf(fromNumber) / toNumber ;
		Double invertScalingFactor = 1.0 / scalingFactor;
				
		Double d = scalingFactor;
				
		for( ; true; )
		{
			int Ac = d.intValue();
			
			// Ends once entry Ac + 1 would be out of range, so the last entry is never the base of
			// a step.
			if ( Ac + 1 > fromNumber - 1)
			{
				return res;
			}

			double Af = d - Ac;
			
			PairDots pair = null;
			
			// nearest neighbour
			if ( Af <= 0.5 )
			{
				// A fraction of exactly 0.5 rounds down to the lower entry.
				pair = data.get( Ac );
			}
			else
			{
				pair = data.get( Ac + 1 );
			}
			
			// New pairs are built so the result does not share pair objects with the input list.
			PairDots newPair = new PairDots( Double.valueOf( pair.getMinValue() ) , Double.valueOf( pair.getMaxValue() ) );
			res.add( newPair );
			
			d = d + scalingFactor;
		}
	}
	
}
