package fr.nornetor.views.map.renderers;

import fr.nornetor.core.reports.Report;

/**
 * Renderer of reports.
 */
public interface ReportMapViewModelRenderer extends MapViewModelRenderer<Report> {
}
