// Stands for the Baidu search SDK's TransitRoutePlanOption (not served).
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    PlanNode from;
    PlanNode to;
    String city;

    public TransitRoutePlanOption from(PlanNode from) { this.from = from; return this; }
    public TransitRoutePlanOption to(PlanNode to) { this.to = to; return this; }
    public TransitRoutePlanOption city(String city) { this.city = city; return this; }
}
