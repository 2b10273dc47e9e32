// Sample page bundle of the package "rn_demo". There is no JS engine in this host: the start's
// script plays what this page's JS does (see example/demo.crn).
AppRegistry.registerComponent('Demo', () => DemoPage);
