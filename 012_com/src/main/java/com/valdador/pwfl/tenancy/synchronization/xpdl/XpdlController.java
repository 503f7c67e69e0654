/*
 * Spring MVC controller under multitenancy/packages that lists, loads, refreshes and unloads XPDL
 * workflow packages across tenants. Load and refresh validate and license-check the file once.
 * They then run the Shark operation on the default tenant first, the only one that gets
 * translation updates and, on refresh, form template copies, and afterwards on every other tenant.
 * Unload runs on every tenant once no tenant has processes from the package. These operations
 * proceed only while XpdlSynchronizationManager reports tenants in sync, and its check is called
 * afterwards.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl;

import com.talrarex.database.DBManagement;
import com.talrarex.util.FormTemplateManager;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.locale.ActivityLocale;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.i18n.xpdl.TranslationUtils;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlDataService;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.ClientNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.PackageNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.PackageVersionNodeDto;
import com.valdador.pwfl.tenancy.synchronization.xpdl.dto.TreeNodeDto;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.xpdl.XpdlService;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;
import com.valdador.pwfl.xpdl.util.ValidationErrorLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FilenameUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ExternalPackageInvalid;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.client.wfservice.PackageUpdateNotAllowed;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.w3c.dom.Document;

/**
 * Kontroler obsługujacy operacje na XPDL
 */
@Controller
@RequestMapping("multitenancy/packages")
public class XpdlController
{

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private XpdlSynchronizationManager synchronizationManager;
    
    @Autowired
    private XpdlDataService dataService;

    /**
     * Registry singleton whose tenants canPackageBeClosed walks one by one.
     */
    private TenantRegistry tenantRegistry = TenantRegistry.getInstance();

    @ResponseBody
    @RequestMapping(value = "/get", method = RequestMethod.GET)
    public List<TreeNodeDto> getPackages()
    {
        // Each map key becomes one package node whose children are its versions in the
        // collection's iteration order. For example, {"A": [1, 2]} yields node "A" with version
        // nodes (A,1) and (A,2). The order of the nodes follows the map's key order.
        Map<String, Collection<Long>> packagesWithVersions = dataService.getAllXpdlIdWithVersions();
        
        List<TreeNodeDto> packages = new ArrayList<TreeNodeDto>(packagesWithVersions.size());
        
        for(String packageId : packagesWithVersions.keySet())
        {
            PackageNodeDto packageNode = new PackageNodeDto(packageId);
            
            Collection<Long> versions = packagesWithVersions.get(packageId);
            List<PackageVersionNodeDto> packageVersions = new ArrayList<PackageVersionNodeDto>(versions.size());
            
            for(Long version : versions)
            {
                packageVersions.add(new PackageVersionNodeDto(packageId, version));
            }
            
            packageNode.setChildren(packageVersions);
            
            packages.add(packageNode);
        }
        
        return packages;
    }
    
    /**
     * Lista zawiera paczki które nie są zsynchronizowane między Tenantami.
     */
    @ResponseBody
    @RequestMapping(value = "/outOfSync", method = RequestMethod.GET)
    public List<ClientNodeDto> getOutOfSyncPackages()
    {
        return synchronizationManager.getOutOfSyncClients();
    }

    @ResponseBody
    @RequestMapping(value = "/xpdls", method = RequestMethod.GET)
    public List<String> getXpdls()
    {
        // Lists the repository directory by plain file name and keeps only names with the xpdl
        // extension; subdirectories are not searched.
        File xpdlDir = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
        String[] xpdls = xpdlDir.list();
        List<String> files = new ArrayList<String>(xpdls.length);

        for (String fileName : xpdls)
        {
            if (FilenameUtils.isExtension(fileName, "xpdl"))
            {
                files.add(fileName);
            }
        }
        return files;
    }

    /**
     * wgrywa paczkę XPDL do relacyjnej bazy i reżestru sharka
     */
    @ResponseBody
    @RequestMapping(value = "/load", method = RequestMethod.POST)
    public void loadPackage(@RequestParam String name) throws Exception
    {
        // When tenants are out of sync, the request returns without loading anything and without
        // an error.
        if (!synchronizationManager.isOutOfSync())
        {
            try
            {
                // Resolves the name inside the repository and rejects names that lead outside it,
                // before any parsing happens.
                String path = getRepositoryFilePath(name);
                // Validation, parsing and the license check run once, before the tenant loops, so
                // a failure here stops the load before any tenant is touched.
                validatePackage(path);
                org.enhydra.shark.xpdl.elements.Package packageToLoad = parseXPDL(path);
                LicenseVerificator.canPackageBeLoad(packageToLoad);
                // The default tenant runs first and alone passes true to update translations. A
                // failure there is rethrown by handlePackageException, while failures on other
                // tenants are only logged.
                TenantAction.get().defaultTenant(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The XPDL cache is refreshed in each tenant's context right before
                            // the package is opened for that tenant.
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            loadPackage(path, packageToLoad, true);
                        }
                        catch (Exception e)
                        {
                            handlePackageException(e, "załadować");
                        }
                    }
                });
                TenantAction.get().everyNotDefaultTenant(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            loadPackage(path, packageToLoad, false);
                        }
                        catch (Exception e)
                        {
                            handlePackageException(e, "załadować");
                        }
                    }
                });
            }
            finally
            {
                // check runs in finally, so the manager re-evaluates the synchronization state
                // whether loading finished or failed partway.
                this.synchronizationManager.check();
            }
        }
    }
    
    /**
     * Opens the file in Shark for the current tenant context, optionally updates translations,
     * then syncs roles and creates activity locales for the package id it returns. Translation and
     * role errors are logged and do not stop the method, but exceptions from openPackage propagate
     * to the caller.
     */
    public String loadPackage(String path, org.enhydra.shark.xpdl.elements.Package packageToLoad, boolean updateTranslation) throws BaseException, PackageInvalid, ExternalPackageInvalid {
        logger.info("Sprawdzanie zakończone powodzeniem. Wgrywam pakiet do silnika shark...");
        Shark.getInstance().getAdminInterface().getPackageAdministration().openPackage(path);
        logger.info("Wgrywanie pakietu powiodło się.");

        if(updateTranslation)
        {
            try {
                logger.debug("Rozpoczynam tlumaczenie paczek jezykowych");
                TranslationUtils.updateTranslation(false);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
        }
        
        syncRolesWithPacakge(packageToLoad.getId());

        ActivityLocale.createActivityLocale(packageToLoad.getId());
        
        return packageToLoad.getId();
    }
    
    private org.enhydra.shark.xpdl.elements.Package parseXPDL(String path)
    {
        logger.debug("Parsuje dokument xpdl...");
        XMLInterface xmlInterface = new XMLInterfaceForJDK13();
        org.enhydra.shark.xpdl.elements.Package packageToLoad = xmlInterface.parseDocument(path, true);
        return packageToLoad;
    }

	/**
	 * XpdlService is looked up from the Spring context on each call, and its validate receives the
	 * DOM built by getPackageAsDocument.
	 */
	private void validatePackage(String path) throws XpdlPackageValidationException {
        logger.info("Waliduje pakiet");
        Document xpdl = getPackageAsDocument(path);
        XpdlService xpdlService = (XpdlService) SpringContext.getBean(XpdlService.class);
        xpdlService.validate(xpdl);
	}
    
	/**
	 * The external DTD is not loaded while building the DOM. Any parse or configuration failure is
	 * logged and replaced by a GLOBAL-level XpdlPackageValidationException, so callers see a
	 * single error type.
	 */
	private Document getPackageAsDocument(String path) throws XpdlPackageValidationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        File packageFile = new File(path);
        try {
			// external entities are not resolved
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return documentBuilderFactory.newDocumentBuilder().parse(packageFile);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			XpdlPackageValidationException ve = new XpdlPackageValidationException("Wystąpił błąd walidacji pakietu.");
			ve.setErrorLevel(ValidationErrorLevel.GLOBAL);
			throw ve;
		}
	}
	
    /**
     * Role sync failures are logged and swallowed, so a package stays loaded even when roles could
     * not be synced.
     */
    private void syncRolesWithPacakge(String packageId) {

        try {
            logger.debug("Rozpoczynam synchronizacje ról");
            ServiceFactory.getRoleService().syncRolesWithPackage(packageId);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }
    
    @ResponseBody
    @RequestMapping(value = "/unload", method = RequestMethod.POST)
    public RestResult unloadPackage(@RequestParam String id, @RequestParam String version) throws Exception
    {
        // success becomes false when tenants are out of sync or when some tenant already has
        // processes created from the package; in both cases nothing is closed.
        boolean success = true;
        if (!synchronizationManager.isOutOfSync())
        {
            if(canPackageBeClosed(SharkFunctions.getPackageManager().getPackage(id, version)))
            {
                try{
                    // Unlike load and refresh, closing runs through everyTenant, which includes
                    // the default tenant, in the order TenantAction uses.
                    TenantAction.get().everyTenant(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            try
                            {
                                Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                                XpdlPackageManager.getInstance().closePackage(id, version);
                            }
                            catch (Exception e)
                            {
                                handlePackageException(e, "wyładować");
                            }
                        }
                    });
                } finally{
                    this.synchronizationManager.check();    
                }
            }
            else
            {
                success = false;
            }

        }
        else
        {
            success = false;
        }
        return new RestResult(success);
    }

    /**
     * 1. sprawdzenia poprawności struktury wstrzykniętego XPDLa<br/>
     * 2. odświeżania nowej paczki w silniku<br/>
     * 3. tłumaczenia paczki
     */
    @ResponseBody
    @RequestMapping(value = "/refresh", method = RequestMethod.POST)
    public void refreshPackage(@RequestParam String id) throws Exception
    {
        // Nothing happens while tenants are out of sync.
        if (!synchronizationManager.isOutOfSync())
        {
            try
            {
                XpdlPackageManager xpdlPackageManager = XpdlPackageManager.getInstance();
                // The currently loaded package is captured before the update so that
                // FormTemplateManager can later compare it with the updated version.
                final org.enhydra.shark.xpdl.elements.Package fromPackage = xpdlPackageManager.getPackage(id);
                // The path built from this file name is validated here, but Shark's update reads
                // the package by the name itself.
                final String xpdlName = xpdlPackageManager.getFileNameByPackageId(id);
                String path = getXPDLPath(xpdlName);

                logger.info("Ładowanie pakietu z url: " + path);

                validatePackage(path);

                XMLInterface xmlInterface = new XMLInterfaceForJDK13();
                logger.debug("Parsuje dokument xpdl...");
                // This parse feeds the license check; updatePackage works from the package id and
                // the file name.
                final org.enhydra.shark.xpdl.elements.Package packageToUpdate = xmlInterface.parseDocument(path, true);

                LicenseVerificator.canPackageBeLoad(packageToUpdate);
                
                TenantAction.get().defaultTenant(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            updatePackage(id, fromPackage, xpdlName, true);
                        }
                        catch (Exception e)
                        {
                            handlePackageException(e, "odświeżyć");
                        }
                    }
                });
                
                TenantAction.get().everyNotDefaultTenant(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
                            updatePackage(id, fromPackage, xpdlName, false);
                        }
                        catch (Exception e)
                        {
                            handlePackageException(e, "odświeżyć");
                        }
                    }
                });

            }
            finally
            {
                this.synchronizationManager.check();    
            }
        }
    }
    
    /**
     * Updates the package in Shark for the current tenant, then refreshes the relational data.
     * With refreshResources true, which only the default tenant passes, it also updates
     * translations and copies form templates from the old version to the new one; errors in those
     * two steps are only logged. The four Shark exception types are logged with their type name
     * and rethrown, and for invalid packages the XPDL validation errors are logged at debug level.
     */
    private void updatePackage(String packageId, org.enhydra.shark.xpdl.elements.Package fromPackage, String xpdlName, boolean refreshResources) 
            throws BaseException, PackageUpdateNotAllowed, PackageInvalid, ExternalPackageInvalid
    {
        try
        {
            Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage(packageId, xpdlName);
            
            XpdlTools.updateDataBaseAfterSharkPackageUpdate(packageId);
            
            if (refreshResources)
            {
                try
                {
                    logger.debug("Rozpoczynam tlumaczenie paczek jezykowych");
                    TranslationUtils.updateTranslation();
                }
                catch (Exception e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                }
                
                try
                {
                    logger.debug("Rozpoczynam kopiowanie szablonow formularzy");
                    // Read after the Shark update so it reflects the new version, while
                    // fromPackage holds the version from before the update.
                    org.enhydra.shark.xpdl.elements.Package toPackage = XpdlPackageManager.getInstance().getPackage(packageId);
                    FormTemplateManager.updateForPackage(fromPackage, toPackage);
                }
                catch (IOException e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }

            syncRolesWithPacakge(packageId);
            
            ActivityLocale.createActivityLocale(packageId);
        }
        catch (BaseException e)
        {
            logger.error("BaseException:" + e.getLocalizedMessage(), e);
            throw e;
        }
        catch (PackageUpdateNotAllowed e)
        {
            logger.error("PackageUpdateNotAllowed:" + e.getLocalizedMessage(), e);
            throw e;
        }
        catch (PackageInvalid e)
        {
            logger.error("PackageInvalid:" + e.getLocalizedMessage(), e);
            logger.debug(e.getXPDLValidationErrors());
            throw e;
        }
        catch (ExternalPackageInvalid e)
        {
            logger.error("ExternalPackageInvalid:" + e.getLocalizedMessage(), e);
            logger.debug(e.getXPDLValidationErrors());
            throw e;
        }
    }
    
    private String getXPDLPath(String xpdlName)
    {
        // Joins the repository path and the name directly, without the canonical check that
        // getRepositoryFilePath makes.
        return XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + xpdlName;
    }

    private String getRepositoryFilePath(String fileName) throws IOException
    {
        // Both paths are made canonical, so a name such as "../other.xpdl" resolves outside the
        // repository and throws IllegalArgumentException. The returned path is built from the
        // original name, not from the canonical file.
        File repository = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH).getCanonicalFile();
        File file = new File(repository, fileName).getCanonicalFile();
        if (!file.toPath().startsWith(repository.toPath()))
        {
            throw new IllegalArgumentException("Nieprawidłowa nazwa pliku XPDL: " + fileName);
        }
        return XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + fileName;
    }

    @ResponseBody
    @RequestMapping(value = "/synchronize", method = RequestMethod.POST)
    public void synchronizePackages() throws Exception
    {
        // Acts only when the manager reports tenants out of sync; otherwise the call does nothing.
        if (synchronizationManager.isOutOfSync())
        {
            this.synchronizationManager.synchronize();    
        }
    }
    
    /**
     * Called from inside tenant runnables, so TenancyContext holds the tenant being processed. On
     * the default database the error becomes a RuntimeException naming the operation and the
     * tenant. For other tenants it is logged and the runnable returns normally.
     */
    private void handlePackageException(Exception e, String type)
    {
        String tenant = TenancyContext.getTenant().getIdentifier();
        String defaultTenant = Configuration.getInstance().getDefaultDatabase();
        if (tenant.equals(defaultTenant))
        {
            throw new RuntimeException("Nie udało się " + type + " pakietu na domyślnej bazie: [" + tenant +"]", e);
        }
        else
        {
            logger.error("Nie udało się " + type + " pakietu na bazie: [" + tenant +"]", e);                                        
        }
    }
    
    /**
     * Sprawdza czy dany pakiet może być zamknięty.
     * Tzn. na żadnej bazie nie utworzono procesów z tego pakietu.
     */
    private boolean canPackageBeClosed(org.enhydra.shark.xpdl.elements.Package pack) throws BaseException
    {
        // Makes each tenant current in turn, switching TenancyContext as it goes, and returns
        // false at the first tenant with a positive count of created processes.
        for(Tenant tenant : this.tenantRegistry.getTenants())
        {
            TenancyContext.setTenant(tenant);            
            Long count = DBManagement.getCreatedProcessesForPackageCount(pack, null);
            if(count > 0)
            {
                return false;
            }
        }
        return true;
    }
    
}
