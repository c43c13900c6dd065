package gov.talteren.dabus2;

/**
 * Holds one route row. The fragment builds title and subtitle from the other fields for display.
 * routeNum, shapeId, firstStop and headsign are passed on to MapActivity. Every field is null
 * until set.
 */
public class SearchByRouteList
{
	private String
			  routeNum
			, shapeId
			, firstStop
			, headsign
			, title
			, subtitle;

	public void setRouteNum(String routeNum)
	{
		this.routeNum = routeNum;
	}

	public String getRouteNum()
	{
		return this.routeNum;
	}

	public void setShapeId(String shapeId)
	{
		this.shapeId = shapeId;
	}

	public String getShapeId()
	{
		return this.shapeId;
	}

	public void setFirstStop(String firstStop)
	{
		this.firstStop = firstStop;
	}

	public String getFirstStop()
	{
		return this.firstStop;
	}

	public void setHeadsign(String headsign)
	{
		this.headsign = headsign;
	}

	public String getHeadsign()
	{
		return this.headsign;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getSubtitle()
	{
		return this.subtitle;
	}
}
