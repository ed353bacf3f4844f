/*
 * Supplies recalcGraphData for the base panel, which draws through drawGraphThree with this panel,
 * the frame's spinner info and its grid divisions; it is skipped unless both frame and drawer are
 * set.
 */
package graph;

import java.awt.Graphics2D;

import ui.GabyUIFrame;

public class ResultPanelT2 extends ResultPanelAbstract 
{
	public ResultPanelT2()
	{
		super();
	}
	
	public ResultPanelT2(GabyUIFrame frame, Container grData, DrawResultGraphs drawResultGraphs)
	{
		super(grData);
		this.frame = frame;
		this.drawResultGraphs = drawResultGraphs;
	}

	// recalcula
	@Override
	public void recalcGraphData(Graphics2D gc)
	{
		if (drawResultGraphs != null && frame != null) 
		{
			GraphSpinnersInfo graphSpinnersInfo = frame.graphSpinnersInfo;
			drawResultGraphs.drawGraphThree(gc, this, graphSpinnersInfo, frame, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
		}
	}
	
	

}
