package graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JPanel;

public class DrawFunctionHelper
{
	
	/**
	 * These insets are public and static, so changing one shifts the axes, ticks and data of every
	 * helper at once.
	 */
	public static int insetX = 20;    // Величина отступа от границ панели
	public static int insetY = 20;    // Величина отступа от границ панели
	private Font font = new Font("Serif", Font.BOLD, 12);    // шрифт
	/**
	 * This smaller font is used for tick labels. Names are measured with the bold one.
	 */
	private Font fontt = new Font("Serif", Font.PLAIN, 10);    // шрифт
	// Функция определения точек области чертежа по панели
	// panel - заданная панель
	// origin - возвращаемая точка начала чертежа
	// extent - конец чертежа
	// Точка origin имеет координаты x0, y0 (левый нижний угол области чертежа)
	// Точка extent - хп, yn (правый верхний угол области чертежа)
	// Точка 0,0 находится в левом верхнем углу окна
	//------------------------------------------------------	
	protected void calcDrawingArea(JPanel panel, Double scale, Point origin, Point extent)
	{
		// вариант функции с одинаковым масштабом по осям
		calcDrawingArea(panel, scale, scale, origin, extent);		
	}
	//------------------------------------------------------	
	// вариант функции для прямоугольной области отрисовки
	protected void calcDrawingArea(JPanel panel, Double scaleX, Double scaleY, Point origin, Point extent)
	{
		// размеры локальной системы координат родительского контейнера
		int drawPanelWidth  = panel.getWidth();
		int drawPanelHeight = panel.getHeight();  
		
		// определим размеры области рисования
		Double drawAreaWidthD  = drawPanelWidth*scaleX;        // Область рисования
		Double drawAreaHeightD = drawPanelHeight*scaleY;        
		// intValue truncates, so an odd margin loses a pixel on one side.
		int drawAreaWidth  = drawAreaWidthD.intValue();  
		int drawAreaHeight = drawAreaHeightD.intValue();
		// Координаты x0, y0 в локальной системе координат контейнера
		int drawAreaX0     = (drawPanelWidth - drawAreaWidth )/2;         
		// Screen y grows downward, so the lower-left origin gets the larger y. Example: a 400x300
		// panel at scale 0.8 gives a 320x240 area, with origin (40, 270) and extent (360, 30).
		int drawAreaY0     = (drawPanelHeight+ drawAreaHeight)/2;        
		// Координаты xn, yn в локальной системе координат контейнера
		int drawAreaXn     = drawAreaX0 + drawAreaWidth;        
		int drawAreaYn     = (drawPanelHeight - drawAreaHeight)/2;        		
		origin.setLocation(drawAreaX0, drawAreaY0);
		extent.setLocation(drawAreaXn, drawAreaYn);
	}
	//------------------------------------------------------	
	// Отрисовка осей координат, размеров и меток на осях
	// gc - холст для рисования
	// graphData - функция изоброжения набора графических примитивов
	// panel - панель компонента графика. Размеры графика совпадают с размерами панели, если scale=1.0
	// offsetX0 - отступ начала графика по оси x
	// offsetY0 - отступ начала графика по оси y
	// scale - параметр масштабирования графика. 1.0 - окно графика совпадает с окном компонента
	// graphAxesDescriptor - описатель внешнего вида графика
	// realNumberData - реально заданное число значений. Количество точек по X
	protected void drawAxes(Graphics2D gc, 
			                Primitive graphData, 
			                    JPanel panel,
			                      int   offsetX0,
			                      int   offsetY0,
			                   Double   scale,
			  GraphAxesDescriptor graphAxesDescriptor,
			               	  int realNumberData)  
	{
		// вариант функции с одинаковым масштабом по осям
		drawAxes(gc, graphData, panel, offsetX0, offsetY0, scale, scale, graphAxesDescriptor, realNumberData); // масштабирование по осям X и Y одинаковое
	}
	//------------------------------------------------------	
	// расширенный вариант функции для прямоугольной области отрисовки
	protected void drawAxes(Graphics2D gc, 
                			Primitive graphData, 
                			    JPanel panel,
                			      int   offsetX0,
                			      int   offsetY0,
                			   Double   scaleX,
                			   Double   scaleY,
                			  GraphAxesDescriptor graphAxesDescriptor,
               			        int realNumberData)  
	{
		ArrayList<String>  nameX   = graphAxesDescriptor.getNameX();         // Наименование осей
		ArrayList<String>  nameY   = graphAxesDescriptor.getNameY();         
		ArrayList<Color>      nameXColor = graphAxesDescriptor.getNameXColors();    // Цвет наименования оси
		ArrayList<Color>      nameYColor = graphAxesDescriptor.getNameYColors();   
		int      nameXOffsetX = graphAxesDescriptor.getNameXOffsetX(); // Отступ наименования оси от начала осей
		int      nameXOffsetY = graphAxesDescriptor.getNameXOffsetY(); // Отступ наименования оси от начала осей
		int      nameYOffsetX = graphAxesDescriptor.getNameYOffsetX(); // Отступ наименования оси от начала осей
		int      nameYOffsetY = graphAxesDescriptor.getNameYOffsetY(); // Отступ наименования оси от начала осей
		Integer  smallDivNumberX   = graphAxesDescriptor.getSmallDivNumberX(); // Количество малых делений
		Integer  bigDivIncrementX  = graphAxesDescriptor.getBigDivIncrementX(); // Приращение в числе малых делений для отметки большим делением
		Double   firstValueBigDivX = graphAxesDescriptor.getFirstValueBigDivX(); // Значение первой большой отметки. Под ней выставляется текст отметки.
		Double   incrementValueBigDivX = graphAxesDescriptor.getIncrementValueBigDivX(); // Значение приращения большой отметки.   
		Integer  smallDivNumberY =   graphAxesDescriptor.getSmallDivNumberY();      // Количество малых делений
		Integer  bigDivIncrementY =  graphAxesDescriptor.getBigDivIncrementY();    // Приращение в числе малых делений для отметки большим делением
		Double   firstValueBigDivY = graphAxesDescriptor.getFirstValueBigDivY(); // Значение первой большой отметки.
		Double   incrementValueBigDivY =  graphAxesDescriptor.getIncrementValueBigDivY(); 
		// Формирование строк текста
		String   formatDivTextX = graphAxesDescriptor.getFormatDivTextX();    // Формат отображения длинного деления - расстановка цифр
		String   formatDivTextY = graphAxesDescriptor.getFormatDivTextY();     // задает количество знаков после точки
		//---------------------------------------------------------------------------------

		int counter=0;
		// Точки границ системы координат
		Point origin = new Point();
		Point extent = new Point();
		// определим границы рисования
		calcDrawingArea(panel, scaleX, scaleY, origin, extent);		
		int drawAreaX0     = (int) origin.getX();         
		int drawAreaY0     = (int) origin.getY();        
		int drawAreaXn     = (int) extent.getX();        
		int drawAreaYn     = (int) extent.getY();        
		
		// Цвет осей и делений
		Color color = new Color(144, 204, 224); 
		// имена осей
		int shiftY = 0;
		for (int k=0; k<nameY.size(); k++)
		{
			// Создаем объект прорисовки
			Primitive g1 = new Primitive(Shapes.LINE, graphData, new Point(drawAreaX0, drawAreaY0));
			g1.setFont(this.font);
			g1.setTransparency(0.0f);   
			g1.setBackgroundColor(color);
			// The height is negative, so the vertical axis goes upward from the origin and stops
			// insetY short of the extent. Example: 30 - 270 - 20 = -260. One axis primitive is
			// added per Y name, all at the same place.
			g1.setDimension(new Dimension(1, drawAreaYn - drawAreaY0 - insetY));
			g1.setBorderThickness(1); 
            g1.setBorderColor(color);
            String name = nameY.get(k);
			Dimension dim  = measureText(gc, name);
			int  nameXsize  = Double.valueOf(dim.getWidth()).intValue();
			if (k==0)
			{
                g1.setText(name);
                Point textPos = new Point(drawAreaX0 + nameYOffsetX, drawAreaYn + nameYOffsetY);
                g1.setTextPositionXY(textPos);
                // nameYColor needs at least as many entries as nameY, or get throws
                // IndexOutOfBoundsException. The same holds for nameXColor below.
                g1.setTextColor(nameYColor.get(k));
                // Later names follow left to right, each after the previous name's width, which
                // includes the 2 px padding from measureText.
                shiftY = drawAreaX0 + nameYOffsetX + nameXsize;
			}
			else
			{
                g1.setText(name);
                Point textPos = new Point(shiftY, drawAreaYn + nameYOffsetY);
                g1.setTextPositionXY(textPos);
                g1.setTextColor(nameYColor.get(k));
                shiftY += nameXsize;
				
			}
            graphData.add(g1);
		}
		
		// The X names' total width is summed first, so the row of names ends at the extent's x
		// plus nameXOffsetX.
		int nameXlength=0;
		for (int k=0; k<nameX.size(); k++)
		{
            String name = nameX.get(k);
			Dimension dim  = measureText(gc, name);
			nameXlength+= Double.valueOf(dim.getWidth()).intValue();
		}
		
		int shiftX = 0;
		for (int k=0; k<nameX.size(); k++)
		{
			// Создаем объект прорисовки
			Primitive g2 = new Primitive(Shapes.LINE, graphData, new Point(drawAreaX0, drawAreaY0));
			g2.setFont(this.font);
			g2.setTransparency(0.0f);   
			g2.setBackgroundColor(color);
			// The horizontal axis extends insetX past the extent.
			g2.setDimension(new Dimension(drawAreaXn - drawAreaX0 + insetX, 1));
			g2.setBorderThickness(1); 
            g2.setBorderColor(color);
            String name = nameX.get(k);
			Dimension dim  = measureText(gc, name);
			int  nameXsize  = Double.valueOf(dim.getWidth()).intValue();
			if (k==0)
			{
                g2.setText(name);
                Point textPos = new Point(drawAreaXn - nameXlength + nameXOffsetX, drawAreaY0 + nameXOffsetY);
                g2.setTextPositionXY(textPos);
                g2.setTextColor(nameXColor.get(k));
                shiftX = drawAreaXn - nameXlength + nameXOffsetX + nameXsize;
			}
			else
			{
                g2.setText(name);
                Point textPos = new Point(shiftX, drawAreaY0 + nameXOffsetY);
                g2.setTextPositionXY(textPos);
                g2.setTextColor(nameXColor.get(k));
                shiftX += nameXsize;
				
			}
            graphData.add(g2);
		}

		// Отметки на оси X
		Double divValueX = firstValueBigDivX;
		// размер деления в пикселях
		int stepGraphics = (drawAreaXn-drawAreaX0 - insetX)/smallDivNumberX;
		// The integer step only feeds the stop test. Tick positions use the fractional step times
		// the tick number, so rounding does not build up. Example: 300 px over 7 divisions gives
		// 42 and 42.857, and the 7th tick lands at 300 rather than 294.
		Double stepGraphicsD = (Double.valueOf(drawAreaXn)-Double.valueOf(drawAreaX0) - insetX)/smallDivNumberX;
		// This clamp affects only the stop test below. A smallDivNumberX of 0 has already thrown
		// ArithmeticException in the integer division above.
		if (stepGraphics<=0)
		{
			stepGraphics=1;
		}
		// Starting one below bigDivIncrementX makes the first tick, at origin x plus insetX, a big
		// labelled one.
		counter=bigDivIncrementX-1; // первое деление от начала оси - большое
		int cnt=0;
		int x0 = drawAreaX0 + insetX;
		for (int x=x0; x<=drawAreaXn; x=x0+Double.valueOf(stepGraphicsD*cnt).intValue())
		{
			cnt++;
			// Если не хватает места до правой границы шкалы, то разметка прекращается
			if((drawAreaXn-x) <= stepGraphics)
			{
				// Ticks stop once the room left to the extent is at most one integer step, so no
				// tick is placed within a step of the right end.
				break;
			}
			counter++;
			// Создаем объект прорисовки делений шкалы
            Primitive g = new Primitive(Shapes.LINE, graphData, new Point(x, drawAreaY0));
            g.setFont(this.font);
            g.setTransparency(0.0f);   
            g.setBackgroundColor(color);
            // Если счетчик малых делений дошел до номера большого деления
            if (counter==bigDivIncrementX)
            {
            	counter=0; // обнуление счетчика малых делений
    			// A big tick is 8 px above the axis and a short tick is 4 px. divValueX advances
    			// only on big ticks.
    			g.setDimension(new Dimension(0, -8));
    			// The format must take a floating value, such as "%.1f". An integer conversion
    			// like "%d" throws IllegalFormatConversionException for a Double.
    			String text = String.format(formatDivTextX, divValueX);
	            g.setText(text);
    			divValueX+=incrementValueBigDivX; // Приращение значения большого деления
    			// Под длинными делениями помещаем числовые обозначения
	            FontMetrics metrics = gc.getFontMetrics(fontt);
	            int textHeight = metrics.getHeight();
	            int textWidth  = metrics.stringWidth(text);  
				// The label is centred under the tick, one text height plus 2 px below the axis,
				// and measured with the smaller label font.
				Point textPosit = new Point(x-textWidth/2, drawAreaY0+textHeight+2);
	            g.setTextPositionXY(textPosit);
	            g.setTextColor(Color.blue);
	            g.setFont(fontt);
            }
            else // короткое деление
            {
            	g.setDimension(new Dimension(0, -4));
            }
            g.setBorderThickness(1);
            graphData.add(g);
		}
		
		// Отметки на оси Y
		Double divValueY = firstValueBigDivY;
		stepGraphics = (drawAreaY0-drawAreaYn - insetY)/smallDivNumberY;
		stepGraphicsD = (Double.valueOf(drawAreaY0)-Double.valueOf(drawAreaYn) - insetY)/smallDivNumberY;
		if (stepGraphics<=0)
		{
			stepGraphics=1;
		}
		// Unlike the X axis, the fractional step is clamped here too, so y keeps moving up and the
		// loop ends.
		if (stepGraphicsD<=0)
		{
			stepGraphicsD=1.0;
		}

		counter=bigDivIncrementY-1; // первое деление от начала оси - большое
		int y0 = drawAreaY0 - insetY;
		cnt = 0;
		// Y ticks run upward from origin y minus insetY through the extent inclusive. There is no
		// remaining-space check as on X.
		for (int y=y0; y>=drawAreaYn; y=y0-Double.valueOf(stepGraphicsD*cnt).intValue())

		{
			cnt++;
			counter++;
			// Создаем объект прорисовки делений шкалы
            Primitive g = new Primitive(Shapes.LINE, graphData, new Point(drawAreaX0, y));
            g.setFont(this.font);
            g.setTransparency(0.0f);   
            g.setBackgroundColor(color);
            // Если счетчик малых делений дошел до номера большого деления
            if (counter==bigDivIncrementY)
            {
            	counter=0; // обнуление счетчика малых делений
    			g.setDimension(new Dimension(8, 0));
    			String text = String.format(formatDivTextY, divValueY);
	            g.setText(text);
    			divValueY+=incrementValueBigDivY; // Приращение значения большого деления
    			// Слева от длинных делений помещаем числовые обозначения
	            FontMetrics metrics = gc.getFontMetrics(fontt);
	            int textHeight = metrics.getHeight();
	            int textWidth  = metrics.stringWidth(text);  
				// The label is right-aligned 2 px left of the axis and roughly centred on the tick
				// vertically.
				Point textPosit = new Point(drawAreaX0 - textWidth - 2, y + textHeight/2-1);
	            g.setTextPositionXY(textPosit);
	            g.setTextColor(Color.blue);
	            g.setFont(fontt);
            }
            else // короткое деление
            {
            	g.setDimension(new Dimension(4, 0));
            }
            g.setBorderThickness(1);
            graphData.add(g);
		}
		
	}  // drawAxes(...)
	//------------------------------------------------------
	// Отрисовка графика
	// graphData - функция изображения набора графических примитивов
	// panel - панель компонента графика. Размеры графика совпадают с размерами панели, если scale=1.0
	// scale - параметр масштабирования графика. 1.0 - окно графика совпадает с окном компонента
	// data - данные отображения ArrayList<Double>
	// color - цвет линии
	protected void drawFunctionData(Primitive graphData, 
			                               JPanel panel,   
	                                      Double scale,
	                              ArrayList<Double> data,
	                                         Color color)
	{
		// вариант функции с одинаковым масштабом по осям
		drawFunctionData(graphData, panel, scale, scale, data, color);
	}
	//------------------------------------------------------
	// прямоугольный вариант функции 
	protected void drawFunctionData(Primitive graphData, 
			                               JPanel panel,  
	                                      Double scaleX,
	                                      Double scaleY,
            			              ArrayList<Double> data,
            			                         Color color)
	{
		// An empty list draws nothing. The area is only computed for non-empty data.
		if (data.isEmpty()) return; // выход при отсутствии данных для отображения
		// Определим границы рисования
		Point origin = new Point();
		Point extent = new Point();
		// определим границы рисования
		calcDrawingArea(panel, scaleX, scaleY, origin, extent);		
		int drawAreaX0     = (int) origin.getX();         
		//
		// Отображаем последовательность полученных данных
		//
		int dataSize = data.size();
		int lastX=0;
		int lastY=0;
		int count = 0;
		for(int k=0; k<dataSize; k++) {
			// A null element throws NullPointerException on unboxing.
			double valueD = data.get(k);
			// The cast binds before the subtraction: the value is truncated, then shifted up by
			// insetY. Values are used as screen y pixels as they stand, and the scale only affects
			// where x starts. Example: 150.7 gives y = 130.
			int	  y = (int) valueD-insetY;
			// Each sample takes one pixel from origin x plus insetX. Nothing here limits x to the
			// extent, so long data goes past the right end.
			int	  x = count+drawAreaX0+insetX;
			count++;
			if (k==0)
			{
				// Создаем объект прорисовки 
		        Primitive g = new Primitive(Shapes.LINE, graphData, new Point(x, y));
		        g.setFont(this.font);
		        g.setTransparency(0.0f);   
		        g.setBackgroundColor(color);
		        g.setBorderColor(color); 
	            // The first sample has no predecessor, so it is drawn as a 1x1 dot.
	            g.setDimension(new Dimension(1, 1));
		        g.setBorderThickness(1);
		        graphData.add(g);
			}
			else
			{
				// Each segment is relative to the previous point, so x2 is always 1.
				int x2 = x-lastX;
				int y2 = y-lastY;
				// Создаем объект прорисовки
		        Primitive g = new Primitive(Shapes.LINE, graphData, new Point(lastX, lastY));
		        g.setFont(this.font);
		        g.setTransparency(0.0f);   
		        g.setBackgroundColor(color);
		        g.setBorderColor(color); 
	            g.setDimension(new Dimension(x2, y2));
		        g.setBorderThickness(1);
		        graphData.add(g);
			}
			lastX = x;
			lastY = y;
		}		
		
	}
	//-----------------------------------------------------------------------------------------------
	// Отрисовка графика
	// graphData - функция изображения набора графических примитивов
	// panel - панель компонента графика. Размеры графика совпадают с размерами панели, если scale=1.0
	// scale - параметр масштабирования графика. 1.0 - окно графика совпадает с окном компонента
	// data - данные отображения ArrayList<PairDots>
	// color - цвет линии
	protected void drawFunctionDataThree(Primitive graphData, 
			                                    JPanel panel,   
			                                   Double scale,
			              ArrayList<PairDots> data,
			                                     Color color)
	{
		// вариант функции с одинаковым масштабом по осям
		drawFunctionDataThree(graphData, panel, scale, scale, data, color);
	}
	//------------------------------------------------------
	protected void drawFunctionDataThree(Primitive graphData, 
            JPanel panel,   
           Double scaleX,
           Double scaleY,
			   ArrayList<PairDots> data,
			              Color color)
	{
		if (data.isEmpty()) return; // выход при отсутствии данных для отображения
		// главное отличие от предыдущей в том что в data ArrayList<PairDots>
		// Определим границы рисования
		Point origin = new Point();
		Point extent = new Point();
		// определим границы рисования
		calcDrawingArea(panel, scaleX, scaleY, origin, extent);		
		int drawAreaX0     = (int) origin.getX();         
		//
		// Отображаем последовательность полученных данных
		//
		int dataSize = data.size();
		int lastX=0;
		int lastY=0;
		int count = 0;
		for(int k=0; k<dataSize; k++) {
			// intValue truncates both bounds, so a range narrower than a pixel can give a
			// zero-length line.
			int valueDmin  = data.get(k).getMinValue().intValue();
			int valueDmax  = data.get(k).getMaxValue().intValue();
			int y_min = valueDmin - insetY;
			int y_max = valueDmax - insetY;
			// delta is negative when max is below min. The sign is passed to the primitive as it
			// is.
			int delta = y_max - y_min;  // размер по y в пикселях
			int x = count+drawAreaX0+insetX; //координата X
			count++;
			// Создаем объект прорисовки 
	        Primitive g = new Primitive(Shapes.LINE, graphData, new Point(x, y_min));
	        g.setFont(this.font);
	        g.setTransparency(0.0f);   
	        g.setBackgroundColor(color);
	        g.setBorderColor(color); 
            g.setDimension(new Dimension(0, delta));
	        g.setBorderThickness(1);
	        graphData.add(g);
		}
		
	}
	//------------------------------------------------------
	// Размер текста в пикселях для основного шрифта
	private Dimension measureText(Graphics2D gc, String text) 
	{
        FontMetrics metrics = gc.getFontMetrics(font);
        int hgt = metrics.getHeight();
        int adv = metrics.stringWidth(text);
        // 2 px of padding is added to each dimension. The name spacing in drawAxes includes it.
        Dimension size = new Dimension(adv+2, hgt+2);
        return size;
	}
	
}
