// Stand-in for the platform's indicators plug-in manager: the campaign manager only constructs it.
package fr.belmerix.gind.indicators.plugin;

public class IndicatorsRangeStrategyPluginManager {
}
