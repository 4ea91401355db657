package unnamed;

final class SecureRequest extends HttpRequest {
    @Override
    public final String getRequestTarget(String target) {
        target = super.getRequestTarget(target);
        String host;
        if((host = this.getHeader("Host")) != null && !target.startsWith("https://")) {
            target = (new StringBuilder("https://")).append(host).append(target).toString();
        }

        return target;
    }
}
