/*
 * Intercepts Arquillian deploy and undeploy events so that, in dev mode, one deployment can stay
 * on the container across test runs. The first dev-mode deploy undeploys any earlier deployment,
 * lets the real deploy proceed, and saves the resulting HTTPContext to a metadata file. Later
 * deploys find that file, skip the real deploy, and replay the Deployment, ProtocolMetaData and
 * Before/AfterDeploy steps from the saved context. Undeploys are swallowed in dev mode unless
 * undeployPreviousDeployment raised the forceUndeploy flag; once dev mode is off, the file is
 * deleted and a normal undeploy-then-deploy follows.
 */
package com.valdador.pwfl.it.impl.extension.devmode;

import com.valdador.pwfl.it.extension.devmode.DevMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.io.IOUtils;
import org.jboss.arquillian.container.spi.Container;
import org.jboss.arquillian.container.spi.client.deployment.Deployment;
import org.jboss.arquillian.container.spi.client.deployment.DeploymentDescription;
import org.jboss.arquillian.container.spi.client.protocol.metadata.HTTPContext;
import org.jboss.arquillian.container.spi.client.protocol.metadata.ProtocolMetaData;
import org.jboss.arquillian.container.spi.context.annotation.DeploymentScoped;
import org.jboss.arquillian.container.spi.event.DeployDeployment;
import org.jboss.arquillian.container.spi.event.DeploymentEvent;
import org.jboss.arquillian.container.spi.event.UnDeployDeployment;
import org.jboss.arquillian.container.spi.event.container.AfterDeploy;
import org.jboss.arquillian.container.spi.event.container.BeforeDeploy;
import org.jboss.arquillian.container.spi.event.container.DeployerEvent;
import org.jboss.arquillian.core.api.Event;
import org.jboss.arquillian.core.api.InstanceProducer;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.api.annotation.Observes;
import org.jboss.arquillian.core.spi.EventContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentInterceptor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Its presence in DevMode.TEMP decides whether a real deploy happens; its content is one
     * serialized SerializableHttpContext.
     */
    private static final String META_FILENAME = "deployment.meta";

    /**
     * These deployment-scoped producers are set by hand when the real deploy is skipped, so later
     * observers still find the protocol metadata, deployment and description.
     */
    @Inject
    @DeploymentScoped
    private InstanceProducer<ProtocolMetaData> protocolMetaData;

    @Inject
    @DeploymentScoped
    private InstanceProducer<DeploymentDescription> deploymentDescriptionProducer;

    @Inject
    @DeploymentScoped
    private InstanceProducer<Deployment> deploymentProducer;

    @Inject
    private Event<DeploymentEvent> deploymentEvent;

    @Inject
    private Event<DeployerEvent> deployerEvent;

    // Used to check whether undeploy was forced by this class or not
    private boolean forceUndeploy;

    public void onDeployDeployment(
            @Observes(precedence = -1) EventContext<DeployDeployment> eventContext)
            throws Exception {
        DeployDeployment event = eventContext.getEvent();
        Deployment deployment = event.getDeployment();
        Container container = event.getContainer();

        File metaData = new File(DevMode.TEMP, META_FILENAME);
        if (DevMode.isActive()) {
            if (!metaData.exists()) {
                logger.info("DevMode is active and metadata file [{}] does not exist",
                        metaData.getAbsolutePath());
                // The forced undeploy clears whatever the container may still hold for this
                // deployment before the fresh deploy.
                undeployPreviousDeployment(container, deployment);

                logger.info("Deploying archive by propagating DeployDeployment event");
                eventContext.proceed();

                // Only the first HTTPContext is stored; the deploy chain run by proceed() must
                // have filled protocolMetaData by this point.
                HTTPContext context = protocolMetaData
                        .get()
                        .getContexts(HTTPContext.class)
                        .iterator()
                        .next();
                if (context == null)
                    throw new IllegalStateException("No HttpContext found in protocol metadata");

                logger.info("Serializing found HttpContext [{}] into metadata file [{}]", context,
                        metaData.getAbsolutePath());
                serializeHttpContext(context, metaData);
            } else {
                logger.info(
                        "DevMode is active and metadata file [{}] exists - no deployment will be performed",
                        metaData.getAbsolutePath()
                );
                logger.info("Deserializing HttpContext from metadata file [{}]",
                        metaData.getAbsolutePath());
                HTTPContext context = deserializeHttpContext(metaData);
                logger.info(
                        "Propagating ProtocolMetaData and Deployment instances with stored HttpContext [{}]",
                        context);
                // Reproduces the outcome of a real deploy without calling proceed(): the scoped
                // instances are set, BeforeDeploy and AfterDeploy fire around the stored
                // ProtocolMetaData, and the deployment is marked deployed, so listeners for these
                // events behave as after an actual deploy.
                deploymentProducer.set(deployment);
                deploymentDescriptionProducer.set(deployment.getDescription());
                deployerEvent.fire(
                        new BeforeDeploy(event.getDeployableContainer(), deployment.getDescription()));

                ProtocolMetaData protocolData = new ProtocolMetaData();
                protocolData.addContext(context);
                protocolMetaData.set(protocolData);
                deployment.deployed();
                deployerEvent.fire(
                        new AfterDeploy(event.getDeployableContainer(), deployment.getDescription()));
            }
        } else {
            logger.info(
                    "DevMode is not active anymore - cleaning temporary files "
                            + "and undeploying previous deployment"
            );
            // Deleting the file first means a later run with dev mode on again performs a real
            // deploy instead of reusing the saved context.
            cleanUpAndDeploy(metaData, eventContext);
        }
    }

    /**
     * In dev mode, every undeploy not started by undeployPreviousDeployment is swallowed, so the
     * deployment stays on the container.
     */
    public void onUnDeployDeployment(@Observes EventContext<UnDeployDeployment> eventContext) {
        // forceUndeploy is true only while undeployPreviousDeployment fires its event, and that
        // event reaches this observer within the fire call.
        if (DevMode.isActive() && !forceUndeploy) {
            logger.info("Skipping deployment undeploy because it wasn't forced by this component");
            return;
        }
        eventContext.proceed();
    }

    private void cleanUpAndDeploy(
            File metaData,
            EventContext<DeployDeployment> eventContext) {
        // A failed delete is only logged and the redeploy still goes ahead.
        if (metaData.exists() && !metaData.delete()) {
            logger.warn("Could not delete metadata file {}", metaData.getAbsolutePath());
        }

        undeployPreviousDeployment(eventContext.getEvent().getContainer(),
                eventContext.getEvent().getDeployment());

        logger.info("Procedding with DeployDeployment event");
        eventContext.proceed();
    }

    private void undeployPreviousDeployment(Container container, Deployment deployment) {
        // Set before firing so onUnDeployDeployment lets this undeploy through, and reset in
        // finally so any undeploy afterwards is swallowed again in dev mode.
        forceUndeploy = true;
        try {
            logger.info("Firing UnDeployDeployment event for deployment [{}] on container [{}]",
                    deployment.getDescription().getName(), container.getName());
            deploymentEvent.fire(new UnDeployDeployment(container, deployment));
        } catch (Exception e) {
            logger.info("Firing UnDeployDeployment event threw exception which will be ignored. "
                    + "Message: {}", e.getMessage());
        } finally {
            forceUndeploy = false;
        }
    }

    private void serializeHttpContext(HTTPContext context, File target) throws IOException {
        // The context is written as a SerializableHttpContext copy, which keeps only name, host,
        // port and each servlet's name and context root.
        SerializableHttpContext serializableContext = new SerializableHttpContext(context);
        ObjectOutputStream objectOutput = null;
        try {
            objectOutput = new ObjectOutputStream(new FileOutputStream(target));
            objectOutput.writeObject(serializableContext);
        } finally {
            // Closing the object stream also closes the file stream beneath it; a failure while
            // closing is ignored.
            IOUtils.closeQuietly(objectOutput);
        }
    }

    private HTTPContext deserializeHttpContext(File source) {
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(source);
            input = new ObjectInputStream(fileInput);
            // The cast expects exactly what serializeHttpContext writes; a missing, truncated or
            // differently typed file ends in the RuntimeException below, which stops the deploy.
            SerializableHttpContext serializableContext = (SerializableHttpContext) input
                    .readObject();
            return serializableContext.asHttpContext();
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize serialized HttpContext", e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(fileInput);
        }
    }
}
