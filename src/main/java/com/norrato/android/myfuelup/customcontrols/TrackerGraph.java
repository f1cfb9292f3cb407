/*
 * Draws a day-by-day line chart. The grid has eleven rows. Left labels run from the data's maximum
 * "other" value down to its minimum, scaled by 0.453 when isLbs is false. Right labels run from
 * 100 % down to 0 %, and day labels sit along the bottom. drawGraph uses the size cached by
 * onSizeChanged, the data given to setGraphData and the two series flags. It plots adherence
 * percentages and other values as dots joined by lines. setGraphData must run before the first
 * draw, because graphData is dereferenced without a check.
 */
package com.norrato.android.myfuelup.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.TrackingGraphData;

import java.text.DecimalFormat;

public class TrackerGraph extends View {

	private TrackingGraphData graphData;
	
	private Paint paintOfAdherence  = new Paint();
	private Paint paintOfPointAdherence  = new Paint();
	
	private Paint paintOfOther  = new Paint();
	private Paint paintOfPointOther  = new Paint();
	private Paint paintOfGrid =new Paint();
	
	/**
	 * Read on every draw, but changing a flag does not invalidate, so it only shows on the next
	 * redraw.
	 */
	private boolean isDrawAdherence;
	private boolean isDrawOther;
	
	//width and height
	private int w, h;
	/**
	 * All three constructors do the same setup: black grid, blue adherence series and orange other
	 * series, with 2 px lines and 8 px strokes so drawPoint makes visible dots.
	 */
	public TrackerGraph(Context context) {
		super(context);
		paintOfGrid.setColor(Color.BLACK);
		paintOfAdherence.setColor(Color.BLUE);
		paintOfPointAdherence.setColor(Color.BLUE);
		
		paintOfOther.setColor(context.getResources().getColor(R.color.button_orange));
		paintOfPointOther.setColor(context.getResources().getColor(R.color.button_orange));
		
		
		paintOfGrid.setStrokeWidth(2);
		paintOfAdherence.setStrokeWidth(2);
		paintOfPointAdherence.setStrokeWidth(8);
		
		paintOfOther.setStrokeWidth(2);
		paintOfPointOther.setStrokeWidth(8);
		
		paintOfGrid.setTextSize(getResources().getDimension(R.dimen.graph_text_size));
		
		setWillNotDraw(false);
        setFocusable(true);
	}

	public TrackerGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintOfGrid.setColor(Color.BLACK);
		paintOfAdherence.setColor(Color.BLUE);
		paintOfPointAdherence.setColor(Color.BLUE);
		
		paintOfOther.setColor(context.getResources().getColor(R.color.button_orange));
		paintOfPointOther.setColor(context.getResources().getColor(R.color.button_orange));
		
		paintOfGrid.setStrokeWidth(2);
		paintOfAdherence.setStrokeWidth(2);
		paintOfPointAdherence.setStrokeWidth(8);
		
		paintOfOther.setStrokeWidth(2);
		paintOfPointOther.setStrokeWidth(8);
		
		paintOfGrid.setTextSize(getResources().getDimension(R.dimen.graph_text_size));
		setWillNotDraw(false);
        setFocusable(true);
		
	}

	public TrackerGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paintOfGrid.setColor(Color.BLACK);
		paintOfAdherence.setColor(Color.BLUE);
		paintOfPointAdherence.setColor(Color.BLUE);
		
		paintOfOther.setColor(context.getResources().getColor(R.color.button_orange));
		paintOfPointOther.setColor(context.getResources().getColor(R.color.button_orange));
		
		
		paintOfGrid.setStrokeWidth(2);
		paintOfAdherence.setStrokeWidth(2);
		paintOfPointAdherence.setStrokeWidth(8);
		
		paintOfOther.setStrokeWidth(2);
		paintOfPointOther.setStrokeWidth(8);
		
		paintOfGrid.setTextSize(getResources().getDimension(R.dimen.graph_text_size));
		
		setWillNotDraw(false);
        setFocusable(true);
	}

	public boolean isDrawAdherence() {
		return isDrawAdherence;
	}

	public void setDrawAdherence(boolean isDrawAdherence) {
		this.isDrawAdherence = isDrawAdherence;
	}

	public boolean isDrawOther() {
		return isDrawOther;
	}

	public void setDrawOther(boolean isDrawOther) {
		this.isDrawOther = isDrawOther;
	}

	public TrackingGraphData getGraphData() {
		return graphData;
	}

	/**
	 * Invalidating here makes the new data appear without any other call.
	 */
	public void setGraphData(TrackingGraphData graphData) {
		this.graphData = graphData;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
		// Every coordinate in drawGraph comes from these; both stay zero until the first layout.
		w = wNew;
		h = hNew;
		super.onSizeChanged(wNew, hNew, wOld, hOld);
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	drawGraph(canvas);
    }
    
    /**
     * Whole numbers print without decimals, e.g. 150.0 gives "150". Other numbers are rounded to
     * at most one decimal, e.g. 45.36 gives "45.4".
     */
    private String format(float number){
    	String stringFormat="";
    	if (number == (long) number)
			stringFormat = String.format("%d", new Long((long)number));
    	else {
			DecimalFormat dFormat = new DecimalFormat("###.#");
			stringFormat = dFormat.format(number);
		}
    	return stringFormat;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGraph(canvas);
	}
	
	private void drawGraph(Canvas canvas){
		int marginTop = (int) getResources().getDimension(R.dimen.graph_margin_top);
		int marginLeft = (int) getResources().getDimension(R.dimen.graph_margin_left);
		int marginRight = (int) getResources().getDimension(R.dimen.graph_margin_right);
		int marginBottom = (int) getResources().getDimension(R.dimen.graph_margin_bottom);
		
		// The resource value is replaced by ten percent of the width, e.g. 40 px on a 400 px view,
		// leaving room for the percent labels.
		marginRight = 10*w/100;
		
		int textWidth = 30;
		// Value gap between adjacent rows, e.g. max 200 and min 150 give 5, so row 3 is labelled
		// 185.
		float valueStep = (graphData.getMaxOtherValue()-graphData.getMinOtherValue())/10;
		
		// Height is split into eleven whole-pixel slices, but lines only go on rows 0 to 10. E.g.
		// 300 px with 20 px margins gives stepy 23 and a bottom line at top+230, with day labels
		// below it.
		int stepy = (h - marginTop - marginBottom )/11;
		for(int i = 0; i < 11; i++)
		{
			if(i == 0)
			{
				float valueLeft = 0f;
				// While isLbs is false, the same 0.453 factor is applied wherever a value is
				// labelled or positioned.
				if(!graphData.isLbs())
					valueLeft = ((graphData.getMaxOtherValue())*0.453f);
				else
					valueLeft = graphData.getMaxOtherValue();
				
				canvas.drawText(format(valueLeft), marginLeft, i*stepy + marginTop, paintOfGrid);
			}
			else if(i == 10)
			{
				float valueLeft = 0f;
				if(!graphData.isLbs())
					valueLeft = ((graphData.getMinOtherValue())*0.453f);
				else
					valueLeft = graphData.getMinOtherValue();
				
				canvas.drawText(format(valueLeft), marginLeft, i*stepy + marginTop, paintOfGrid);
			}
			else{
				float valueLeft = 0f;
				if(!graphData.isLbs())
					valueLeft=((graphData.getMaxOtherValue() - i * valueStep)*0.453f);
				else
					valueLeft=(graphData.getMaxOtherValue() - i * valueStep);
				
				canvas.drawText(format(valueLeft), marginLeft, i*stepy + marginTop, paintOfGrid);
			}
		}
		for(int i = 0;i < 11; i++)
		{
			canvas.drawLine(marginLeft + textWidth + 5, i*stepy + marginTop, w - marginRight - 5, i*stepy + marginTop,paintOfGrid);
			canvas.drawText(((10 - i)*10) + " %", w - marginRight, i*stepy + marginTop, paintOfGrid);
		}
		// Width is shared equally among all days in whole pixels, e.g. 320 px over 8 days gives
		// 40.
		int stepx = (w - marginLeft - marginRight)/graphData.getDays().size();
		int numberDisplay = getNumberDisplay(graphData.getDays().size());
		
		for(int i = 0; i < graphData.getDisplayDays().size(); i++){
			// Only every numberDisplay-th label is drawn, e.g. 12 days give 3, so indices 0, 3, 6
			// and 9.
			if(i == 0 || i%numberDisplay == 0 ){
				canvas.drawText(graphData.getDisplayDays().get(i), marginLeft + textWidth +i*stepx, h - marginBottom, paintOfGrid);
			}
		}
		float otherUnitValue = 0f;
		// Pixels per unit so that min to max spans the ten row gaps. E.g. stepy 25 with range 200
		// to 150 gives 250/50 = 5, or 250/22.65 ≈ 11.04 when scaled.
		if(!graphData.isLbs())
			otherUnitValue = (stepy*10) / ((graphData.getMaxOtherValue() - graphData.getMinOtherValue())*0.453f);
		else
			otherUnitValue = (stepy*10) / (graphData.getMaxOtherValue() - graphData.getMinOtherValue());
		
		// Pixels per percent over ten gaps: stepy 25 gives 2.5.
		float adherenceUnitValue = (stepy*10) / 100f;
		// i advances for every day, even those without values, so gaps keep their horizontal slot.
		int i = 0;
		Point previousPoint = null;
		Point previousNotNullPoint = null;
		
		Point previousPoint1 = null;
		
		for(String key : graphData.getDays())
		{
			Point currentPoint = new Point();
			if(isDrawAdherence)
			{
				if(graphData.getAdherenceValue().containsKey(key))
				{
					// Distance below the 100 % row. A value above 100 makes it negative, and the
					// day is then treated as missing.
					float d = 100-graphData.getAdherenceValueAtDay(key);
					if(d<0)
						currentPoint = null;
					else
					{
						// The distance is truncated to whole percent before scaling, e.g. 87.6 %
						// gives 12.4, used as 12, so y is top+30 at 2.5 px per percent.
						currentPoint.y = (int) (marginTop + adherenceUnitValue*((int)d));
						currentPoint.x = marginLeft + textWidth + i*stepx +20;
						
						canvas.drawPoint(currentPoint.x, currentPoint.y, paintOfPointAdherence);
						
						if(previousPoint!=null)
							canvas.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y, paintOfAdherence);
					}
				}
				else currentPoint = null;
				// This is null after a missing or skipped day, so the adherence line never bridges
				// gaps.
				previousPoint = currentPoint;
			}
			
			Point currentPoint1 = new Point();
			if(isDrawOther)
			{
				if(graphData.getOtherValue().containsKey(key))
				{
					float d = graphData.getOtherValueAtDay(key);
					// Distance below the maximum, e.g. max 200 and value 180 give 20, or 9.06 when
					// scaled, which is truncated to 9 when positioned.
					if(graphData.isLbs())
						d = graphData.getMaxOtherValue()-d;
					else
						d = graphData.getMaxOtherValue()*0.453f-d*0.453f;
					if(d<0)
						currentPoint1 = null;
					else
					{
						currentPoint1.y = (int) (marginTop+ otherUnitValue*((int)d));
						currentPoint1.x = marginLeft + textWidth + i*stepx +20;
						
						canvas.drawPoint(currentPoint1.x, currentPoint1.y, paintOfPointOther);
						
						if(previousPoint1!=null)
							canvas.drawLine(previousPoint1.x, previousPoint1.y, currentPoint1.x, currentPoint1.y, paintOfOther);
						else
						{
							// With connected lines on, a gap is bridged from the last drawn point,
							// however many days back it lies.
							if(isConnectedLine){
								if(previousNotNullPoint!=null)
									canvas.drawLine(previousNotNullPoint.x, previousNotNullPoint.y, currentPoint1.x, currentPoint1.y, paintOfOther);
							}
						}
						// Unlike previousPoint1, this keeps the last drawn point across gaps.
						previousNotNullPoint = currentPoint1;
					}
				}
				else currentPoint1 = null;
				previousPoint1 = currentPoint1;
			}
			i++;
		}
	}
	
	/**
	 * Label interval by day count: up to 5 gives 1, 6 to 10 gives 2, 11 to 15 gives 3, and above
	 * 15 gives 5.
	 */
	private int getNumberDisplay(int size){
		int result = 1;
		if (size > 5 && size <= 10) {
			result=2;
		} else if (size > 10 && size <= 15) {
			result=3;
		} else if (size > 15) {
			result=5;
		}
		return result;
	}
	
	/**
	 * Off by default, so the other series breaks at days without a value.
	 */
	private boolean isConnectedLine = false;

	public boolean isConnectedLine() {
		return isConnectedLine;
	}

	public void setConnectedLine(boolean isConnectedLine) {
		this.isConnectedLine = isConnectedLine;
	}
	
	
}
