package ai.message.interfaces;

/**
 * Has no fields, so an instance carries nothing beyond its type.
 */
public class AnalyzeEvent {
}
