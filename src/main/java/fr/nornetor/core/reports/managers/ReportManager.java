package fr.nornetor.core.reports.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Reports: the report types they are made of.
 */
public interface ReportManager extends RefreshableDataManager {
}
