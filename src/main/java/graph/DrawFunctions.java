/*
 * Builds sampled waveforms (continuous wave, Gaussian white noise, Gaussian pulse, sech pulse and
 * a gain curve with a rising envelope) in time, frequency or wavelength form, fits them to a panel
 * and draws curves plus axes through helpers inherited from the parent class. drawFunction chooses
 * one of three stored primitive containers from the panel type and reads that panel's function
 * names from InputPulse. It calls each named calculator by reflection through execFunction; each
 * call fills a row and widens one shared Amplitude. The rows are then rescaled by order of
 * magnitude, mapped to screen Y, thinned for zoom and slide, and drawn before the axes.
 */
package graph;

import fourier.FFT3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import ui.GabyUIFrame;
import ui.InputPulse;

/**
 * Holds the three per-panel drawing stores between redraws; the calculators are looked up by name,
 * so their names and four-parameter signatures are what the function-name lists must match.
 */
public class DrawFunctions extends DrawFunctionHelper
{

    /**
     * One store per panel kind: sine panel, tan panel and Fourier panel in that order;
     * drawFunction empties and refills only the store of the panel it draws.
     */
    private Primitive grdata1 = null;
    private Primitive grdata2 = null;
    private Primitive grdata3 = null;

    /**
     * Pixel offsets handed to drawAxes; the X offset is also taken off the usable width, so curves
     * and axes share the same left margin.
     */
    int axesXoriginOffsetX0 = 20;
    int axesYoriginOffsetY0 = 20;
    /**
     * Reduced Planck constant in eV·s; used only in the E0 amplitude formula of the pulse
     * calculators.
     */
    public static Double h_bar = 6.582119514e-16;

    /**
     * All three stores exist from construction on, so the getters and clearGraphics never see
     * null.
     */
    public DrawFunctions()
    {
        grdata1 = new Primitive(null, null, null);
        grdata2 = new Primitive(null, null, null);
        grdata3 = new Primitive(null, null, null);
    }

    /**
     * Returns the live field, so a caller sees whatever the last drawFunction put into it.
     */
    public Primitive getGrdata1()
    {
        return grdata1;
    }

    public Primitive getGrdata2()
    {
        return grdata2;
    }

    public Primitive getGrdata3()
    {
        return grdata3;
    }

    /**
     * Stores a signed base-10 logarithm of each bound, then picks one power-of-ten factor per axis
     * from the max bound only and divides both bounds by it in place. Because the division is in
     * place, calling it twice on the same Amplitude would scale twice; drawFunction restores the
     * saved bounds before calling again. Example: maxY = 0.0034 gives log10 = -2.47, truncated to
     * -2, shifted to -4, so OM_y = 1E-4, maxY becomes 34 and the suffix reads " [x 1E-4]".
     */
    private void orderOfMagnitude(Amplitude amplitude)
    {
        // Zero has no logarithm, so null marks that bound; negative bounds take the log of the
        // absolute value with the sign put back.
        if (amplitude.minY == 0)
        {
            amplitude.minY_OM = null;
        } else if (amplitude.minY > 0)
        {
            amplitude.minY_OM = Math.log10(amplitude.minY);

        } else
        {
            amplitude.minY_OM = -Math.log10(-amplitude.minY);
        }

        if (amplitude.maxY == 0)
        {
            amplitude.maxY_OM = null;
        } else if (amplitude.maxY > 0
        )
        {
            amplitude.maxY_OM = Math.log10(amplitude.maxY);

        } else
        {
            amplitude.maxY_OM = -Math.log10(-amplitude.maxY);
        }

        if (amplitude.minX == 0)
        {
            amplitude.minX_OM = null;
        } else if (amplitude.minX > 0)
        {
            amplitude.minX_OM = Math.log10(amplitude.minX);

        } else
        {
            amplitude.minX_OM = -Math.log10(-amplitude.minX);
        }

        if (amplitude.maxX == 0)
        {
            amplitude.maxX_OM = null;
        } else if (amplitude.maxX > 0)
        {
            amplitude.maxX_OM = Math.log10(amplitude.maxX);

        } else
        {
            amplitude.maxX_OM = -Math.log10(-amplitude.maxX);
        }

        // Only the two max bounds decide the factors; if either is exactly zero both axes stay
        // unscaled with empty suffixes.
        if (amplitude.maxX_OM == null || amplitude.maxY_OM == null)
        {
            amplitude.OM_x = 1D;
            amplitude.OM_y = 1D;
            amplitude.OM_x_multiplier = "";
            amplitude.OM_y_multiplier = "";
            return;
        }

        // intValue truncates toward zero, so 2500 (log 3.39) gives 3 and a factor of 1000, leaving
        // maxX = 2.5 on the axis.
        Integer mulX = amplitude.maxX_OM.intValue();
        Integer mulY = amplitude.maxY_OM.intValue();
        // Negative exponents are pushed two steps further down, so small values show as numbers in
        // the tens rather than below one, as in the 0.0034 to 34 case.
        if (mulX < 0)
        {
            mulX = mulX - 2;
        }

        if (mulY < 0)
        {
            mulY = mulY - 2;
        }

        amplitude.OM_x = Math.pow(10, Double.valueOf(mulX));
        amplitude.OM_y = Math.pow(10, Double.valueOf(mulY));

        // With an exponent of 0 (max between 1 and 10) the factor is 1, the bounds are left alone
        // and the suffix is not written here.
        if (amplitude.OM_x != 1)
        {
            amplitude.OM_x_multiplier = " [x 1E" + mulX.toString() + "]";
            amplitude.minX /= amplitude.OM_x;
            amplitude.maxX /= amplitude.OM_x;
        }

        if (amplitude.OM_y != 1)
        {
            amplitude.OM_y_multiplier = " [x 1E" + mulY.toString() + "]";
            amplitude.minY /= amplitude.OM_y;
            amplitude.maxY /= amplitude.OM_y;
        }
    }

    /**
     * Empties all three stores at once, unlike drawFunction which clears only the store it is
     * about to refill.
     */
    public void clearGraphics()
    {
        grdata1.removeAll();
        grdata2.removeAll();
        grdata3.removeAll();
    }

// smallDivNumber - делений на ось, bigDivIncrement - инкремент большого деления
    public void drawFunction(
            Graphics2D gc,
            DrawPanelAbstract panelDraw, //DrawPanelSin, DrawPanelTan, DrawPanelFourier
            InputPulse inputPulse,
            int smallDivNumberX,
            int bigDivIncrementX,
            int smallDivNumberY,
            int bigDivIncrementY
    )
    {
        // The method runs in fixed order: pick the store, compute every function, scale to screen,
        // thin and draw each row, then draw the axes; the 0.8 scale is passed to both
        // calcDrawingArea and the drawing helpers so curves and axes use the same area.
        Double scale = 0.8;
        Primitive grdata = null;
        int graphicsNumber = -1;
        // The panel's class alone chooses both the store and the index 0, 1 or 2 used for all
        // per-panel lists in InputPulse; any other panel class, or no panel, draws nothing.
        if (panelDraw != null)
        {
            if (panelDraw instanceof DrawPanelSin)
            {
                grdata = grdata1;
                graphicsNumber = 0;
            } else if (panelDraw instanceof DrawPanelTan)
            {
                grdata = grdata2;
                graphicsNumber = 1;
            } else if (panelDraw instanceof DrawPanelFourier)
            {
                grdata = grdata3;
                graphicsNumber = 2;
            }
        }

        if (grdata == null || panelDraw == null)
        {
            return;
        }

        // The store is cleared before any early return below, so a failed calculation leaves the
        // panel empty rather than showing the previous curves.
        grdata.removeAll();
        ArrayList<ArrayList<String>> namesX = inputPulse.getAxesXnames();
        ArrayList<ArrayList<String>> namesY = inputPulse.getAxesYnames();
        ArrayList<ArrayList<Color>> namesXColor = inputPulse.getAxesXnameColors();
        ArrayList<ArrayList<Color>> namesYColor = inputPulse.getAxesYnameColors();

        // Zoom, slide position and slider range are kept per panel, while the zoom maximum and
        // slider step are shared by all panels.
        int zoomValue = inputPulse.getZoomValue(graphicsNumber);
        int slideValue = inputPulse.getSlideValue(graphicsNumber);

        int spinnerZoomMaxValue = inputPulse.getSpinnerZoomMaxValue();
        int spinnerSliderMaxValue = inputPulse.getSpinnerSliderMaxValue(graphicsNumber);
        boolean spinnerZoomValueChanged = inputPulse.getSpinnerZoomValueChanged(graphicsNumber);
        int sliderStepValue = inputPulse.getSpinnerSliderStepValue();

        Double firstValueBigDivX = null;
        Double incrementValueBigDivX = null;
        Double firstValueBigDivY = null;
        Double incrementValueBigDivY = null;

        Point origin = new Point();
        Point extent = new Point();
        // переменные приведены в формат, удобный для вычислений (широта x высота) в our unit
        calcDrawingArea(panelDraw, scale, origin, extent);
        int drawAreaY0 = (int) origin.getY();
        int drawAreaYn = (int) extent.getY();

        int drawAreaX0 = (int) origin.getX();
        int drawAreaXn = (int) extent.getX();
        // Width in points that the calculators and the thinning step target, e.g. X0 = 50, Xn =
        // 570 and offset 20 give 500.
        int drawAreaSpanX = drawAreaXn - drawAreaX0 - axesXoriginOffsetX0;

        ArrayList<ArrayList<Double>> data = new ArrayList();
        ArrayList<ArrayList<String>> functionNames = inputPulse.getFunctionsNames();

        // Names are taken from the list at this panel's index; empty names are skipped without
        // creating a row, so row order matches the non-empty names only.
        ArrayList<String> funcNames = functionNames.get(graphicsNumber);
        boolean first = true;
        int counter = 0;
        // One Amplitude collects bounds for all functions: each calculator compares its Y values
        // against what is already stored, but overwrites minX and maxX, so the X range comes from
        // the last function computed.
        Amplitude amplitude = new Amplitude();
        for (String fName : funcNames)
        {
            if (fName.isEmpty())
            {
                continue;
            }
            ArrayList<Double> row = new ArrayList();
            data.add(row);
            if (first)
            {
                // Only the first non-empty function's result decides whether drawing goes on; a
                // null there (reflection failure or missing pump frequency) stops the whole
                // redraw, while later failures are ignored.
                firstValueBigDivX = execFunction(fName, row, drawAreaSpanX, amplitude, inputPulse);
                if (firstValueBigDivX == null)
                {
                    return;
                }
                first = false;
            } else
            {
                execFunction(fName, row, drawAreaSpanX, amplitude, inputPulse);
            }
        }
        // Still true means every name was empty, so there is nothing to scale or draw.
        if (first)
        {
            return;
        }

        // The unscaled bounds are kept because orderOfMagnitude divides in place and the per-row
        // loop below recomputes it from these values.
        amplitude.minXorig = amplitude.minX;
        amplitude.maxXorig = amplitude.maxX;
        double minYorig = amplitude.minY;
        double maxYorig = amplitude.maxY;

        orderOfMagnitude(amplitude);

        // Rows get the same Y factor the bounds just got, so data and bounds stay in one unit
        // before the pixel mapping.
        if (amplitude.OM_y != 1)
        {
            for (ArrayList<Double> row : data)
            {
                int size = row.size();
                for (int k = 0; k < size; k++)
                {
                    row.set(k, row.get(k) / amplitude.OM_y);
                }

            }
        }

        // A flat signal has zero range; scaleY 0 then puts every point on origin.y instead of
        // dividing by zero.
        double ampl = amplitude.maxY - amplitude.minY;
        double scaleY = 0;
        if (ampl == 0)
        {// если y не менялся
            scaleY = 0;
        } else
        {
            // Example: origin.y = 400, extent.y = 40, minY = -1, maxY = 1 gives scaleY = 180, so a
            // value of 0 maps to 400 - 1 * 180 = 220.
            scaleY = (drawAreaY0 - drawAreaYn) / ampl;
        }

        for (ArrayList<Double> row : data)
        {
            int size = row.size();
            for (int k = 0; k < size; k++)
            {
                double valueD = drawAreaY0 - (row.get(k) - amplitude.minY) * scaleY;
                row.set(k, valueD);
            }
        }

        double startCoefficientX = 0;
        // The spinner runs the other way: the highest zoom value gives zoom 0, which keeps every
        // sample.
        int zoom = spinnerZoomMaxValue - zoomValue;
        int realNumberData = 0;

        // далее при работе с координатами данных не размерность данных
        // они сжимаются в drawAreaSpanX точек хранилища.
        // становиться важно какой номер в этом хранилище отображать
        int index = 0;
        for (ArrayList<Double> row : data)
        {
            int length = row.size();
            ArrayList<Double> newRow = new ArrayList<>();
            // Roughly how many samples fall on one point when the whole row is squeezed into the
            // width; the added 0.5 rounds the later truncation. Example: 16384 samples over 500
            // points gives 33.268.
            Double maxSkipD = ((double) length / drawAreaSpanX + 0.5);
            int jumpDots = 1;
            // With spinner max 100 and the 33.268 ratio: zoomValue 100 gives zoom 0 and jumpDots
            // 1; zoomValue 50 gives 16.63, so 17; zoomValue 1 gives zoom 99, which takes the other
            // branch and uses 33.
            if (zoom < spinnerZoomMaxValue - 1)
            {
                Double jumpDotsD = zoom * maxSkipD / spinnerZoomMaxValue;
                jumpDots = jumpDotsD.intValue() + 1;
            } else
            {
                jumpDots = maxSkipD.intValue();
            }

            // A row shorter than about half the width gives a ratio below 1, which truncates to 0;
            // stepping by 0 would never leave the copy loop.
            if (jumpDots <= 0)
            {
                jumpDots = 1;
            }

            // The X axis is stretched to what the thinned row covers over the full width. Example:
            // X range 4, 16384 samples, jumpDots 33 gives 496.5 kept points, 0.00806 per point and
            // newMaxX 4.03 for 500 points.
            Double reducedLength = (double) length / jumpDots;

            Double Xampl = amplitude.maxXorig - amplitude.minXorig;
            Double xOneScreenDot = Xampl / reducedLength;
            Double newMaxX = xOneScreenDot * drawAreaSpanX;
            amplitude.maxX = newMaxX;
            // The bounds and all order-of-magnitude fields are reset to the unscaled values before
            // each row's recalculation, so the factor is worked out again for the new X range
            // rather than applied on top of the earlier one.
            amplitude.minX = amplitude.minXorig;
            amplitude.minY = minYorig;
            amplitude.maxY = maxYorig;

            amplitude.minY_OM = null;
            amplitude.maxY_OM = null;
            amplitude.minX_OM = null;
            amplitude.maxX_OM = null;
            amplitude.OM_x = null;
            amplitude.OM_y = null;
            amplitude.OM_x_multiplier = "";
            amplitude.OM_y_multiplier = "";

            orderOfMagnitude(amplitude);

            // Start sample from the slider; integer division happens first. Example: 16384
            // samples, slider max 500, slide 11 gives 32 * 10 = 320.
            int start = (length / spinnerSliderMaxValue) * (slideValue - 1);
            // Keeps every jumpDots-th sample from the start to the end of the row, so later slide
            // positions show fewer points.
            for (int k = start; k < length; k += jumpDots)
            {
                newRow.add(row.get(k));
            }

            // Holds the point count of the last row only; drawAxes receives that count.
            realNumberData = newRow.size();
            // Fraction of the full X range skipped by the slider, used below to label the first X
            // division.
            startCoefficientX = (double) (slideValue - 1) / spinnerSliderMaxValue;

            // Colours come from the panel's Y-name colour list, one per row in order, so that list
            // needs at least as many entries as there are non-empty function names.
            ArrayList<Color> colors = namesYColor.get(graphicsNumber);
            drawFunctionData(grdata, panelDraw, scale, newRow, colors.get(index));

            // The local flag was read once before the loop, so every row of this redraw runs this
            // block even after the flag is cleared in InputPulse. The slider range becomes the
            // thinned length divided by the width, never less than the width, and the old position
            // is carried over proportionally. Example: 16384 / 17 / 500 = 1 is raised to 500;
            // position 101 of 500 gives 100, which the step of 10 snaps to 101.
            if (spinnerZoomValueChanged)
            {
                // работать с данными настоящей длины, потому что delta T будет другая
                int posBefore = inputPulse.getSlideValue(graphicsNumber);
                int maxValBefore = inputPulse.getSpinnerSliderMaxValue(graphicsNumber);
                int newMaxVal = length / jumpDots / drawAreaSpanX;
                if (newMaxVal < drawAreaSpanX)
                {
                    newMaxVal = drawAreaSpanX;
                }
                int newInitVal = newMaxVal * (posBefore - 1) / maxValBefore;
                int temp = (int) (newInitVal / sliderStepValue);
                newInitVal = temp * sliderStepValue + 1;
                if (newInitVal == 0)
                {
                    newInitVal = 1;
                }

                inputPulse.updateSlideValue(graphicsNumber, newInitVal, 1, newMaxVal, sliderStepValue);

                // Clearing the flag keeps the next redraw from resizing the slider again unless
                // the zoom spinner changes.
                inputPulse.clearSpinnerZoomValueChanged(graphicsNumber);
            }
            index++;
        }

        ArrayList<String> nameXArray = null;
        ArrayList<String> nameYArray = null;
        ArrayList<Color> nameXColorArray = null;
        ArrayList<Color> nameYColorArray = null;
        // Axes are drawn only when every name and colour list covers all three panels; otherwise
        // the method returns after the curves are already in the store.
        if (namesX.size() >= 3
                && namesY.size() >= 3
                && namesXColor.size() >= 3
                && namesYColor.size() >= 3)
        {
            // Same index choice as graphicsNumber, made here by comparing store references.
            if (grdata == grdata1)
            {
                nameXArray = namesX.get(0);
                nameYArray = namesY.get(0);
                nameXColorArray = namesXColor.get(0);
                nameYColorArray = namesYColor.get(0);
            } else if (grdata == grdata2)
            {
                nameXArray = namesX.get(1);
                nameYArray = namesY.get(1);
                nameXColorArray = namesXColor.get(1);
                nameYColorArray = namesYColor.get(1);
            } else if (grdata == grdata3)
            {
                nameXArray = namesX.get(2);
                nameYArray = namesY.get(2);
                nameXColorArray = namesXColor.get(2);
                nameYColorArray = namesYColor.get(2);
            }

            // The multiplier text and a blue colour are appended to the name lists obtained from
            // InputPulse, so the axis title shows the power of ten the values were divided by.
            if (!amplitude.OM_x_multiplier.isEmpty())
            {
                nameXArray.add(amplitude.OM_x_multiplier);
                nameXColorArray.add(Color.BLUE);
            }

            if (!amplitude.OM_y_multiplier.isEmpty())
            {
                nameYArray.add(amplitude.OM_y_multiplier);
                nameYColorArray.add(Color.BLUE);
            }
        } else
        {
            return;
        }

        // Y labels start at the scaled minimum; one small division is the range over the
        // small-division count, a big one spans bigDivIncrementY small ones. Example: -1 to 1 with
        // 20 small and 5 per big gives 0.1 and 0.5.
        firstValueBigDivY = amplitude.minY;
        Double oneSmallDivValueY = (amplitude.maxY - amplitude.minY) / smallDivNumberY;
        incrementValueBigDivY = oneSmallDivValueY * bigDivIncrementY;

        Double oneSmallDivValueX = (amplitude.maxX - amplitude.minX) / smallDivNumberX;
        incrementValueBigDivX = oneSmallDivValueX * bigDivIncrementX;

        // The first X label replaces the first calculator's return value: the slider fraction of
        // the unscaled max X, divided by the X factor when one is active.
        firstValueBigDivX = amplitude.maxXorig * startCoefficientX;
        if (amplitude.OM_x != 1)
        {
            firstValueBigDivX = firstValueBigDivX / amplitude.OM_x;
        }

        Double firstValueBigDivXCalculated = firstValueBigDivX;
        Double incrementValueBigDivXCalculated = incrementValueBigDivX;

        // Both axes print labels with three decimals.
        String formatDivTextXCalculated = "%.3f";
        String formatDivTextYCalculated = "%.3f";

        // Collects the name lists, colours, division counts and first/step label values that
        // drawAxes uses; the four literal numbers are passed through as given.
        GraphAxesDescriptor graphAxesDescriptor = new GraphAxesDescriptor(
                nameXArray,
                nameYArray,
                nameXColorArray,
                nameYColorArray,
                15,
                30,
                -25,
                -14,
                smallDivNumberX,
                bigDivIncrementX,
                firstValueBigDivXCalculated,
                incrementValueBigDivXCalculated,
                smallDivNumberY,
                bigDivIncrementY,
                firstValueBigDivY,
                incrementValueBigDivY,
                formatDivTextXCalculated,
                formatDivTextYCalculated
        );

        drawAxes(
                gc,
                grdata,
                panelDraw,
                axesXoriginOffsetX0,
                axesYoriginOffsetY0,
                scale,
                graphAxesDescriptor,
                realNumberData
        );
    }

    /**
     * Calls the method of this class whose name is functionName and whose parameters are exactly
     * ArrayList, int, Amplitude and InputPulse, so only the four-parameter calculators can be
     * named; helpers that take a fifth String argument are not found. Any reflection or invocation
     * failure, including an exception thrown inside the calculator, is printed and turned into
     * null.
     */
    private Double execFunction(
            String functionName,
            ArrayList<Double> data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        Class c = DrawFunctions.class;
        Class params[] = new Class[4];
        params[0] = ArrayList.class;
        params[1] = int.class;
        params[2] = Amplitude.class;
        params[3] = InputPulse.class;
        try
        {
            Method method = c.getDeclaredMethod(functionName, params);

            if (method == null)
            {
                return null;
            }

            // The calculator works on a copy; the caller's row is then replaced by the copy's
            // contents, so the row object added to the data list stays the same.
            ArrayList array = new ArrayList();
            array.addAll(data);
            // Every calculator returns Double, so the cast holds for any method the lookup can
            // find.
            Double result = (Double) method.invoke(this, array, drawAreaSpanX, amplitude, inputPulse);
            data.clear();
            data.addAll(array);
            return result;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Samples 2^14 points over four periods of the pump frequency and records the time span times
     * 1E12 as the X range. Example: omega 2π·1E12 gives period 1E-12, dt ≈ 2.44E-16 and maxX ≈
     * 3.9998 after scaling. A function name other than cos, sin or msin leaves every sample at 0.
     * Returns 0, or null when no pump frequency is set.
     */
    private Double calcCW(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {

        int drawAreaSpanXSmaller = 16384;// 2**14
        Double firstValueBigDivX = 0D;

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }

        Double period = (2 * Math.PI) / omegaPump; //2*Pi

        Double dt = (4 * period) / drawAreaSpanXSmaller;
        Double minX = 0D;
        Double maxX = 0D;
        int index = 0;

        // отображаем 4 периода
        for (int k = 0; k < drawAreaSpanXSmaller; k++)
        {

            Double t = k * dt;
            Double x = omegaPump * t;

            Double y = 0D;
            if (function.equals("cos"))
            {
                y = Math.cos(x);
            } else if (function.equals("sin"))
            {
                y = Math.sin(x);
            } else if (function.equals("msin"))
            {
                y = -Math.sin(x);
            }

            // Values go straight into the caller's list; the Y bounds are widened against whatever
            // the shared Amplitude already holds.
            data.add(y);

            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            // At k = 0 both t and k are 0, so the first label value and minX are always 0.
            if (k == 0)
            {
                firstValueBigDivX = (double) k;
                minX = t;
            }
            maxX = t;

        }

        amplitude.minX = minX * 1E12;
        amplitude.maxX = maxX * 1E12;

        return firstValueBigDivX;
    }

    // per domain graphics - вычисление на временном графике
    public Double calcCW_sin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found by name through execFunction; the sin, cos and msin variants differ only in the
        // string handed to calcCW.
        return calcCW(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    public Double calcCW_cos(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcCW(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    public Double calcCW_msin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcCW(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    // per wavelength graphics - вычисление на графике в длинах волн!
    public Double calcCW_sinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Wavelength view: the list is emptied, the matching spectrum is computed, and then the
        // returned value and the X bounds are turned into c / x; a null from the spectrum stops
        // before conversion.
        data.clear();
        Double firstValueBigDivX = calcCW_sinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        if (firstValueBigDivX == null)
        {
            return null;
        }
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;

    }

    /**
     * Same path as the sine wavelength view with the cosine spectrum.
     */
    public Double calcCW_cosLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcCW_cosFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        if (firstValueBigDivX == null)
        {
            return null;
        }
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    /**
     * Same path with the negative-sine spectrum.
     */
    public Double calcCW_msinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcCW_msinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        if (firstValueBigDivX == null)
        {
            return null;
        }
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    // per domain graphics - вычисление на временном графике
    public Double calcGaussWhite(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {

        // Generates Gaussian noise with the Box–Muller form sqrt(-2·variance·ln a)·cos(2πb), whose
        // variance equals the given variance. The time step comes from InputPulse for the frame,
        // and four pump periods are covered.
        Double variance = inputPulse.getVariance();
        Double dt = InputPulse.getDeltaT(inputPulse.getFrame());

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }
        Double period = (2 * Math.PI) / omegaPump; //2*Pi
        Double firstValueBigDivX = 0.0;
        // отображаем 4 периода
        Double N = (4 * period) / dt;
        // The step through the sample indices aims at about one sample per point. Example: N =
        // 100000 and width 500 give a step of 200 and 500 samples; fewer samples than the width
        // give a step of 1.
        Integer skip = (N.intValue() / drawAreaSpanX);
        if (skip.intValue() < 1)
        {
            skip = 1;
        }
        Double minX = 0D;
        Double maxX = 0D;

        // k is compared against a Double, so a fractional N still counts its last partial index.
        for (int k = 0; k < N; k += skip.intValue())
        {

            Double a_random = Math.random();
            Double b_random = Math.random();
            Double t = dt * k;

            Double x = omegaPump * t;

            Double noise = 0D;
            // A new pair of uniform numbers is drawn for each sample, so every redraw shows
            // different noise.
            Double y = Math.sqrt((-2D) * variance * Math.log(a_random)) * Math.cos((2D) * Math.PI * b_random);
            data.add(y);

            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

        }

        // X range is the sampled time times 1E12, the same scaling the other time-domain
        // calculators use.
        amplitude.minX = minX * 1E12;
        amplitude.maxX = maxX * 1E12;

        return firstValueBigDivX;
    }

    // per wavelength graphics - вычисление на графике в длинах волн!
    public Double calcGaussWhite_Lambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Wavelength view of the noise: its spectrum is computed first, then converted by c / x.
        data.clear();
        Double firstValueBigDivX = calcGaussWhite_Fourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        if (firstValueBigDivX == null)
        {
            return null;
        }
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;

    }

    /**
     * Builds a Gaussian-envelope carrier over four pulse durations with 2^17 samples and a centre
     * at 1.5·Tp. The duration unit comes from the metrics index: 1 gives ×1E-12, 0 gives ×1E-15, 2
     * gives ×1E-9. td = Tp / sqrt(4 ln 2) makes the envelope's full width at half height equal Tp,
     * since exp(-(x/td)^2) = 1/2 at x = Tp/2. The E0 formula reduces to h_bar / dipoleMoment
     * because the sqrt(π) terms cancel and 2·td·sqrt(ln 2) = Tp.
     */
    private Double calcGaussPulse(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {
        int drawAreaSpanXSmaller = 131072;//2**17
        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());
        // временная ширина "сигнала"
        Double td = Tp / Math.sqrt(4D * Math.log(2D));
        Integer polarization = inputPulse.getPolarization();

        // amplitude
        // получим дипольный момент
        Double dipoleMoment = findDipoleMoment(inputPulse);

        Double E0 = (2D * td * Math.sqrt(Math.PI) * h_bar * Math.sqrt(Math.log(2D)))
                / (dipoleMoment * Tp * Math.sqrt(Math.PI));

        // dt = 4·Tp / 2^17 makes N exactly 2^17 samples whatever Tp is. Example: Tp = 1E-13 gives
        // dt ≈ 3.05E-18 and maxX ≈ 0.4 after the 1E12 scaling.
        Double dt = ((4D * Tp)) / drawAreaSpanXSmaller;

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }
        Double firstValueBigDivX = 0.0;
        // отображаем 4 сигнала
        Double N = (4 * Tp) / dt;
        Double minX = 0D;
        Double maxX = 0D;

        for (int k = 0; k < N; k++)
        {

            Double t = dt * k;
            Double x = omegaPump * t;
            Double t0 = 1.5D * Tp;

            // The envelope is 1 at t0 and 1/2 at t0 ± Tp/2.
            Double tanko = Math.pow((t - t0) / td, 2D);
            Double envelope = Math.exp(-tanko);

            Double y = envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }
            // Only polarization values above 1 scale the curve by E0; otherwise the peak stays at
            // 1.
            if (polarization > 1)
            {
                y *= E0;
            }
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

        }

        amplitude.minX = minX * 1E12;
        amplitude.maxX = maxX * 1E12;

        return firstValueBigDivX;
    }

    // per domain graphics - вычисление на временном графике
    public Double calcGaussPulse_cos(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction; the three pulse variants differ only in the carrier string.
        return calcGaussPulse(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per domain graphics - вычисление на временном графике
    public Double calcGaussPulse_sin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGaussPulse(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per domain graphics - вычисление на временном графике
    public Double calcGaussPulse_msin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGaussPulse(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    // per wavelength graphics - вычисление на графике в длинах волн!
    public Double calcGaussPulse_sinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Clears the list, computes the Gaussian pulse spectrum, then converts to wavelength. A
        // null result is passed to frequensyToWavwlength, which returns null for it.
        data.clear();
        Double firstValueBigDivX = calcGaussPulse_sinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;

    }

    /**
     * Cosine-carrier version of the same spectrum-then-wavelength path.
     */
    public Double calcGaussPulse_cosLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcGaussPulse_cosFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );

        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    /**
     * Negative-sine version of the same spectrum-then-wavelength path.
     */
    public Double calcGaussPulse_msinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcGaussPulse_msinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );

        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    /**
     * Builds a sech-envelope carrier with 2^14 samples over one pulse duration, starting at t = 0.
     * The envelope peaks at E0 in the middle of the window, Tp/2, and falls to E0 / cosh(10),
     * about E0 / 11013, at both ends. E0 is always applied here, whatever the polarization, and as
     * in the Gaussian case it equals h_bar / dipoleMoment.
     */
    private Double calcSech(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {

        int N = 16384;
        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());

        // временная ширина "сигнала"
        Double td = Tp / Math.sqrt(4D * Math.log(2D));

        // amplitude
        // получим дипольный момент
        Double dipoleMoment = findDipoleMoment(inputPulse);

        Double E0 = (2D * td * Math.sqrt(Math.PI) * h_bar * Math.sqrt(Math.log(2D)))
                / (dipoleMoment * Tp * Math.sqrt(Math.PI));

        Double dt = Tp / N;

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }

        Double firstValueBigDivX = 0.0;
        Double minX = 0D;
        Double maxX = 0D;
        // Time is accumulated step by step rather than computed as k·dt, so the last sample sits
        // at (N - 1)·dt, just below Tp.
        double t = 0D;
        for (int k = 0; k < N; k++)
        {
            Double x = omegaPump * t;
            Double t0 = 1.5D * Tp;

            Double tanko = (t - (Tp / 2D)) / (Tp / 2D);
            Double envelope = E0 / Math.cosh(10D * tanko);

            Double y = envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

            t += dt;
        }

        // X range in the same 1E12-scaled time units as the other time views; minX is always 0.
        amplitude.minX = minX * 1E12;
        amplitude.maxX = maxX * 1E12;

        return firstValueBigDivX;
    }

    // per domain graphics - вычисление на временном графике
    public Double calcSech_cos(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction; the carrier string is the only difference between the three
        // sech variants.
        return calcSech(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per domain graphics - вычисление на временном графике
    public Double calcSech_sin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcSech(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per domain graphics - вычисление на временном графике
    public Double calcSech_msin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcSech(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    // per wavelength graphics - вычисление на графике в длинах волн!
    public Double calcSech_sinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Wavelength view of the sech pulse: spectrum first, then c / x on the returned value and
        // the X bounds.
        data.clear();
        Double firstValueBigDivX = calcSech_sinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;

    }

    public Double calcSech_cosLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcSech_cosFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    public Double calcSech_msinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcSech_msinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    /**
     * Carrier with a unit amplitude and an envelope that rises from 0 at t = 0 to 1 at five pump
     * periods and then stays at 1. Covers four pulse durations with the time step supplied by
     * InputPulse, thinned to about one sample per point. Example: at t = 2.5 periods the envelope
     * is (1 - 0.25)^4 ≈ 0.316.
     */
    private Double calcGainVP(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {

        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());

        Double E0 = 1D; // у нас используется нормированное решение

        Double dt = InputPulse.getDeltaT(inputPulse.getFrame());

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }
        Double period = (2 * Math.PI) / omegaPump; //2*Pi

        Double firstValueBigDivX = 0D;
        // отображаем 4 сигнала
        Double N = (4 * Tp) / dt;
        // Same thinning as the noise generator: integer sample count divided by the width, at
        // least 1.
        Integer skip = N.intValue() / drawAreaSpanX;
        if (skip.intValue() < 1)
        {
            skip = 1;
        }
        Double minX = 0.0;
        Double maxX = 0D;

        for (int k = 0; k < N; k += skip.intValue())
        {

            Double t = dt * k;
            Double x = omegaPump * t;
            Double envelope = 0D;
            // t is never negative here, so the else branch covers every time after five periods.
            if (t >= 0D && t <= 5D * period)
            {
                envelope = Math.pow(1D - (Math.pow((t - 5D * period) / (5D * period), 2D)), 4D);
            } else
            {
                envelope = 1D;
            }

            Double y = E0 * envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

        }

        amplitude.minX = minX * 1E12;
        amplitude.maxX = maxX * 1E12;

        return firstValueBigDivX;
    }

    /**
     * Found through execFunction with the cosine carrier.
     */
    public Double calcGainVP_cos(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGainVP(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    public Double calcGainVP_sin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGainVP(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    public Double calcGainVP_msin(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGainVP(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    // per wavelength graphics - вычисление на графике в длинах волн!
    public Double calcGainVP_sinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Wavelength view of the gain curve: its spectrum is computed and then mapped by c / x.
        data.clear();
        Double firstValueBigDivX = calcGainVP_sinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;

    }

    public Double calcGainVP_cosLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcGainVP_cosFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    public Double calcGainVP_msinLambda(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        data.clear();
        Double firstValueBigDivX = calcGainVP_msinFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse
        );
        firstValueBigDivX = frequensyToWavwlength(firstValueBigDivX, amplitude);
        return firstValueBigDivX;
    }

    /*
     ***************** per Angular Frequency   **********************************
     */
    // per frequency graphics - вычисление на частотном графике
    public Double calcCW_Fourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {
        // Samples 100 pump periods in 2^14 points, transforms them with FFT3 and keeps the
        // magnitudes of the first half of the bins. With 100 periods in the window the peak falls
        // at bin 100. It takes a fifth String argument, so execFunction cannot call it by name;
        // the wrappers below do. Returns 0 for the first label value, or null when no pump
        // frequency is set.
        int N = 16384;
        Double firstValueBigDivX = 0D;

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }

        Double period_x100 = (2 * Math.PI) / omegaPump * 100;
        // Example: omega 2π·1E14 gives period 1E-14, window 1E-12 and dt ≈ 6.1E-17.
        Double dt = period_x100 / N;

        double[] fdataR = new double[N];
        double[] fdataI = new double[N];

        // отображаем 100 периодов
        Double minX = 0D;
        Double maxX = 0D;
        double t = 0D;
        for (int k = 0; k < N; k++)
        {

            Double x = omegaPump * t;
            Double y = 0D;

            if (function.equals("cos"))
            {
                y = Math.cos(x);
            } else if (function.equals("sin"))
            {
                y = Math.sin(x);
            } else if (function.equals("msin"))
            {
                y = -Math.sin(x);
            }
            fdataR[k] = y;
            // Zero imaginary parts because the input signal is real.
            fdataI[k] = 0D;

            t += dt;
        }

        // fft
        FFT3.fft(fdataR, fdataI, true);

        data.clear();
        // For a real input the upper half of the FFT mirrors the lower half, so only bins 0 to N/2
        // - 1 are kept, 8192 values here.
        int half = fdataR.length / 2;
        // в первой половине массива находятся необходимые данные
        for (int k = 0; k < half; k++)
        {
            double y = Math.hypot(fdataR[k], fdataI[k]);
            data.add(y);
            // ищем минимум и максимум
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }
        }

        firstValueBigDivX = 0D;

        minX = 0D;
        // Highest kept frequency is the Nyquist limit 1 / (2·dt), stored times 1E-12; with the dt
        // above that is about 8192.
        maxX = 1D / (2D * dt * 1E12); // такова природа дискретного преобразования Фурье
        amplitude.minX = minX;
        amplitude.maxX = maxX;

        return firstValueBigDivX;
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcCW_sinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction; it passes "sin" to the five-argument spectrum method.
        return calcCW_Fourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcCW_cosFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcCW_Fourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcCW_msinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcCW_Fourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    /*
     ***************** per Angular Frequency   **********************************
     */
    // per frequency graphics - вычисление на частотном графике
    public Double calcGaussWhite_Fourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Spectrum of one period of Box–Muller noise in 2^14 samples. The shared Y bounds are
        // widened by the time-domain noise values as well as by the spectrum magnitudes, so the Y
        // range covers both.
        int N = 16384;
        double[] fdatar = new double[N];
        double[] fdatai = new double[N];

        Double variance = inputPulse.getVariance();

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }

        Double period = (2 * Math.PI) / omegaPump; // 2*Pi
        // The whole window is a single pump period, so dt = period / 16384 and the frequency span
        // is far wider than in the continuous-wave spectrum.
        Double dt = period / N;

        Double firstValueBigDivX = 0D;
        Double minX = 0D;
        Double maxX = 0D;
        int index = 0;
        int length = data.size();
        for (int k = 0; k < N; k++)
        {
            Double a_random = Math.random();
            Double b_random = Math.random();

            Double t = dt * k;
            Double x = omegaPump * t;

            Double y = Math.sqrt((-2D) * variance * Math.log(a_random)) * Math.cos((2D) * Math.PI * b_random);
            fdatar[index] = y;
            fdatai[index] = 0D;

            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

            index++;
        }

        // fft
        FFT3.fft(fdatar, fdatai, true);

        data.clear();
        // Keeps the first half of the bins as magnitudes, as in the continuous-wave spectrum.
        for (int k = 0; k < fdatar.length / 2; k++)
        {
            double y = Math.hypot(fdatar[k], fdatai[k]);
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }
        }

        // для сдвига
        firstValueBigDivX = 0D;

        minX = 0D;
        // Nyquist limit 1 / (2·dt) scaled by 1E-12, with minX fixed at 0.
        maxX = 1D / (2D * dt * 1E12);
        amplitude.minX = minX;
        amplitude.maxX = maxX;

        return firstValueBigDivX;
    }

    /*
     ***************** per Angular Frequency   **********************************
     */
    // per frequency graphics - вычисление на частотном графике
    private Double calcGaussPulseFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {
        // Spectrum of the Gaussian-envelope carrier: 2^14 samples from t = 0 to just below Tp, the
        // envelope width td and the centre 1.5·Tp as in the time view, and E0 applied only for
        // polarization above 1. The magnitudes of the lower half of the FFT become the row, and
        // the X range runs from 0 to the scaled Nyquist limit.
        int N = 16384;

        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());
        // временная ширина "сигнала"
        Double td = Tp / Math.sqrt(4D * Math.log(2D));
        Integer polarization = inputPulse.getPolarization();

        // amplitude
        // получим дипольный момент
        Double dipoleMoment = findDipoleMoment(inputPulse);

        Double E0 = (2D * td * Math.sqrt(Math.PI) * h_bar * Math.sqrt(Math.log(2D)))
                / (dipoleMoment * Tp * Math.sqrt(Math.PI));

        // частота (omega) накачки (pump)
        Double Wp = inputPulse.getOmegaPump();
        if (Wp == null)
        {
            return null;
        }

        // The window is one pulse duration here, not the four used by the time view.
        Double dt = Tp / N;
        Double firstValueBigDivX = 0.0;

        Double minX = 0D;
        Double maxX = 0D;
        int index = 0;

        double[] fdatar = new double[N];
        double[] fdatai = new double[N];
        double t = 0D;
        for (int k = 0; k < N; k++)
        {
            Double x = Wp * t;

            Double t0 = 1.5D * Tp;
            Double envelope = Math.exp(-Math.pow((t - t0) / td, 2D));

            Double y = envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }
            if (polarization > 1)
            {
                y *= E0;
            }

            fdatar[index] = y;
            fdatai[index] = 0D;

            t += dt;
            index++;
        }

        // fft
        FFT3.fft(fdatar, fdatai, true);
        data.clear();
        for (int k = 0; k < fdatar.length / 2; k++)
        {
            double y = Math.hypot(fdatar[k], fdatai[k]);
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }
        }

        // для сдвига
        firstValueBigDivX = 0D;

        minX = 0D;
        maxX = 1D / (2D * dt * 1E12); // такова природа дискретного преобразования Фурье
        amplitude.minX = minX;
        amplitude.maxX = maxX;

        return firstValueBigDivX;
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGaussPulse_cosFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction with the cosine carrier.
        return calcGaussPulseFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGaussPulse_sinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGaussPulseFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGaussPulse_msinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGaussPulseFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    /*
     ***************** per Angular Frequency   **********************************
     */
    // per frequency graphics - вычисление на частотном графике
    private Double calcSechFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {
        // Spectrum of the sech pulse: the same 2^14-sample envelope over one duration as the time
        // view, transformed with FFT3. Only the spectrum magnitudes widen the Y bounds, and the X
        // range runs from 0 to 1 / (2·dt) scaled by 1E-12.
        int N = 16384;
        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());

        // временная ширина "сигнала"
        Double td = Tp / Math.sqrt(4D * Math.log(2D));

        // amplitude
        // получим дипольный момент
        Double dipoleMoment = findDipoleMoment(inputPulse);

        Double E0 = (2D * td * Math.sqrt(Math.PI) * h_bar * Math.sqrt(Math.log(2D)))
                / (dipoleMoment * Tp * Math.sqrt(Math.PI));

        Double dt = Tp / N;
        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }

        Double firstValueBigDivX = 0.0;

        Double minX = 0D;
        Double maxX = 0D;
        double[] fdatar = new double[N];
        double[] fdatai = new double[N];

        double t = 0D;
        for (int k = 0; k < N; k++)
        {
            Double x = omegaPump * t;
            Double t0 = 1.5D * Tp;

            Double tanko = (t - (Tp / 2D)) / (Tp / 2D);
            Double envelope = E0 / Math.cosh(10D * tanko);

            Double y = envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }

            fdatar[k] = y;
            fdatai[k] = 0D;

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

            t += dt;
        }

        FFT3.fft(fdatar, fdatai, true);
        data.clear();
        for (int k = 0; k < fdatar.length / 2; k++)
        {
            double y = Math.hypot(fdatar[k], fdatai[k]);
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }
        }

        // для сдвига
        firstValueBigDivX = 0D;

        minX = 0D;
        // With dt = Tp / 16384 the upper frequency grows as the pulse gets shorter; Tp = 1E-13
        // gives about 81920.
        maxX = 1D / (2D * dt * 1E12);
        amplitude.minX = minX;
        amplitude.maxX = maxX;

        return firstValueBigDivX;
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcSech_cosFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction with the cosine carrier.
        return calcSechFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcSech_sinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcSechFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcSech_msinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcSechFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    /*
     ***************** per Angular Frequency   **********************************
     */
    // per frequency graphics - вычисление на частотном графике
    private Double calcGainVPFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse,
            String function)
    {
        // Spectrum of the gain curve sampled with 2^14 points over one pulse duration. Unlike the
        // time view, it uses a fixed dt = Tp / N instead of the step from InputPulse, and every
        // sample is used.
        int N = 16384;

        // длительность в пс
        // преобразуем в секунды
        Integer metrics = (1 - inputPulse.getPulseDurationMetrics()) * 3;
        Double Tp = inputPulse.getPulseDuration() * Math.pow(10, -12 - metrics.intValue());

        Double E0 = 1D; // у нас используется нормированное решение

        Double dt = Tp / N;

        // частота (omega) накачки (pump)
        Double omegaPump = inputPulse.getOmegaPump();
        if (omegaPump == null)
        {
            return null;
        }
        Double period = (2 * Math.PI) / omegaPump; //2*Pi

        Double firstValueBigDivX = 0D;
        Double minX = 0D;
        Double maxX = 0D;

        double[] fdatar = new double[N];
        double[] fdatai = new double[N];

        double t = 0D;
        for (int k = 0; k < N; k++)
        {

            Double x = omegaPump * t;
            Double envelope = 0D;
            // The rising part of the envelope takes five pump periods, so a duration shorter than
            // that never reaches the flat part of the envelope.
            if (t >= 0D && t <= 5D * period)
            {
                envelope = Math.pow(1D - (Math.pow((t - 5D * period) / (5D * period), 2D)), 4D);
            } else
            {
                envelope = 1D;
            }

            Double y = E0 * envelope;
            if (function.equals("cos"))
            {
                y *= Math.cos(x);
            } else if (function.equals("sin"))
            {
                y *= Math.sin(x);
            } else if (function.equals("msin"))
            {
                y *= -Math.sin(x);
            }

            fdatar[k] = y;
            fdatai[k] = 0D;

            if (k == 0)
            {
                firstValueBigDivX = t;
                minX = t;
            }
            maxX = t;

            t += dt;
        }

        FFT3.fft(fdatar, fdatai, true);

        data.clear();
        for (int k = 0; k < fdatar.length / 2; k++)
        {
            double y = Math.hypot(fdatar[k], fdatai[k]);
            data.add(y);
            if (y < amplitude.minY)
            {
                amplitude.minY = y;
            }
            if (y > amplitude.maxY)
            {
                amplitude.maxY = y;
            }
        }

        // для сдвига
        firstValueBigDivX = 0D;

        minX = 0D;
        // Same Nyquist-based X range as the other spectra.
        maxX = 1D / (2D * dt * 1E12);
        amplitude.minX = minX;
        amplitude.maxX = maxX;

        return firstValueBigDivX;
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGainVP_cosFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        // Found through execFunction with the cosine carrier.
        return calcGainVPFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "cos"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGainVP_sinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGainVPFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "sin"
        );
    }

    // per frequency graphics - вычисление на частотном графике
    public Double calcGainVP_msinFourier(
            ArrayList data,
            int drawAreaSpanX,
            Amplitude amplitude,
            InputPulse inputPulse)
    {
        return calcGainVPFourier(
                data,
                drawAreaSpanX,
                amplitude,
                inputPulse,
                "msin"
        );
    }

    /**
     * Turns frequency values into wavelengths by c / x, leaving zeros as they are so nothing is
     * divided by zero. Because spectra start at minX = 0, minX stays 0 while maxX becomes c /
     * maxX, for example 300000 / 8192 ≈ 36.6. A null first value returns null before the bounds
     * are touched.
     */
    public Double frequensyToWavwlength(Double firstValueBigDivX, Amplitude amplitude)
    {
        if (firstValueBigDivX == null)
        {
            return null;
        }
        Double c = 300000D;
        if (firstValueBigDivX != 0)
        {
            firstValueBigDivX = c / firstValueBigDivX;
        }

        if (amplitude.minX != 0)
        {
            amplitude.minX = c / amplitude.minX;
        }

        if (amplitude.maxX != 0)
        {
            amplitude.maxX = c / amplitude.maxX;

        }
        return firstValueBigDivX;
    }

    /**
     * Asks the frame for the dipole moment; null or zero becomes 1, so the E0 formulas that divide
     * by it always get a finite value.
     */
    private Double findDipoleMoment(InputPulse inputPulse)
    {

        // получим дипольный момент
        GabyUIFrame frame = inputPulse.getFrame();
        Double dipoleMoment = frame.findDipoleMoment(inputPulse);
        if (dipoleMoment == null || dipoleMoment == 0D)
        {
            dipoleMoment = 1D;
        }

        return dipoleMoment;
    }
}
