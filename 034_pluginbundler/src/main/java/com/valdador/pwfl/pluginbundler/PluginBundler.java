package com.valdador.pwfl.pluginbundler;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Descriptors.PackageRef;
import aQute.bnd.osgi.Descriptors.TypeRef;
import aQute.bnd.osgi.Packages;
import aQute.bnd.service.AnalyzerPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Enhances bundling for PWFL plugins.
 * <p>Applicable resolution:optional is set for packages
 * that have been identified to be used solely by embedded packages.</p>
 */
@SuppressWarnings("unused")
public class PluginBundler implements AnalyzerPlugin {

  /**
   * Ordering higher than all other plugins.
   * @return {@code Integer.MAX_VALUE} to have it run
   * after all other plugins.
   */
  @Override
  public int ordering() {
    // Running last means referred and contained packages already reflect every other plugin's
    // changes.
    return Integer.MAX_VALUE;
  }

  /**
   * Manipulates referred packages - adding {@code resolution:optional} marks
   * @param analyzer jar analyzer
   * @return {@code false} so that the processing can continue.
   */
  @Override
  public boolean analyzeJar(Analyzer analyzer) {
    Set<PackageRef> embeddedPackages = findEmbedded(analyzer);

    // Without embedded packages no import can qualify, so the usage index is not built.
    if (embeddedPackages.isEmpty()) {
      analyzer.getLogger().debug("PluginBundler: No embedded dependencies found in bundle classpath");
      return proceed();
    }

    // A missing property yields false here, so the warning also fires when Embed-Transitive is
    // absent.
    if (!Boolean.valueOf(analyzer.getProperty("Embed-Transitive"))) {
      analyzer.getLogger().warn("PluginBundler: <Embed-Transitive> instruction is not set - it is recommended to enable transitive embedding for a project");
    }
    Packages contained = analyzer.getContained();
    Packages referred = analyzer.getReferred();

    // cache uses<->usedBy relation, used later for lookup
    Map<PackageRef, Set<PackageRef>> usages = buildUsageIndex(analyzer);

    referred.forEach( (referredPackage, attrs) -> {
                analyzer.getLogger().trace("PluginBundler: testing {}", referredPackage);
                if (referredPackage.isJava()) {
                  analyzer.getLogger().trace("PluginBundler: {} is a java package", referredPackage);
                  return;
                }
                // Packages shipped inside the bundle are left as they are.
                if (contained.containsKey(referredPackage)) {
                  analyzer.getLogger().trace("PluginBundler: {} is contained withing the bundle", referredPackage);
                  return;
                }
                Set<PackageRef> usage = usages.get(referredPackage);
                // With no recorded user, nothing proves the package is needed only by embedded
                // code, so its import stays unchanged.
                if (usage == null || usage.isEmpty()) {
                  analyzer.getLogger().debug("PluginBundler: package {} is not being used by any other package", referredPackage);
                  return;
                }
                // One non-embedded user is enough to keep the import mandatory; the loop still
                // runs to the end so every user gets logged.
                boolean usedByEmbeddedOnly = true;
                for (PackageRef usingPackage : usage) {
                  boolean packageNotEmbedded = !embeddedPackages.contains(usingPackage);
                  if (packageNotEmbedded) {
                    usedByEmbeddedOnly = false;
                  }
                  analyzer.getLogger().debug("PluginBundler: package '{}' is {}used by embedded package: {}",
                          referredPackage, packageNotEmbedded ? "not " : "", usingPackage);
                }
                if (usedByEmbeddedOnly) {
                  analyzer.getLogger().debug("PluginBundler: package '{}' marked as `optional` since it is not being used by any non-embedded package",
                          referredPackage);
                  // Make it "optional" <=> "Import-Package: $possible_dependency;resolution:="optional""
                  attrs.put("resolution:", "optional");
                } else {
                  analyzer.getLogger().debug("PluginBundler: package '{}' is being used by non-embedded dependencies, not marking it as `optional`",
                          referredPackage);
                }
              }

    );

    // explicitly return false to indicate that JAR hasn't been changed.
    return proceed();
  }

  /**
   * Builds reversed relation index, that can be reused when calculating possible embedded packages.
   * @param analyzer bnd jar analyzer
   * @return map of packages to the set of packages that use them.
   */
  private static Map<PackageRef, Set<PackageRef>> buildUsageIndex(Analyzer analyzer) {
    // Inverts analyzer.getUses(): uses {a -> [x, y], b -> [x]} becomes usages {x -> {a, b}, y ->
    // {a}}.
    Map<PackageRef, Set<PackageRef>> usages = new HashMap<>();
    Map<PackageRef, List<PackageRef>> uses = analyzer.getUses();
    uses.forEach(
            (packageRef, usedPackages) -> usedPackages.forEach(
                    usedPackage -> usages.compute(
                            usedPackage, (uPackage, set) -> {
                              // Sets are created only on first sight of a used package, and
                              // repeated users collapse into one entry.
                              if (set == null) {
                                set = new HashSet<>();
                              }
                              set.add(packageRef);
                              return set;
                            }
                    )
            )
    );
    return usages;
  }

  /**
   * Determines which packages are included in the bundle classpath - embedded.
   * @param analyzer the bnd Jar Analyzer
   * @return set of embedded package references
   */
  private static Set<PackageRef> findEmbedded(Analyzer analyzer) {
    // A package counts as embedded when any type from the bundle classpath lives in it; duplicates
    // merge in the set.
    return analyzer.getBundleClassPathTypes()
            .keySet().stream()
            .map(TypeRef::getPackageRef)
            .collect(Collectors.toSet());
  }

  private static boolean proceed() {
    return false;
  }
}
